/*
 * Shows a gift catalogue grouped into sections and sends a chosen gift to the user whose id
 * arrives as the userToId extra. The static callingFrom selects what the shared DoWork callbacks
 * do: mode 0 loads the catalogue into the static arrayListGift, and mode 1 posts the gift chosen
 * through the static sendGiftToUser and records it in arrayListGiftSendToUser. sendGiftToUser
 * reaches the screen through the static context field, so its request's callbacks run on the live
 * instance. Leaving by the drawer button or back returns result code 206 with the changes flag and
 * the list of sent gifts.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.adapter.GiftListAdapter;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.model.SectionGiftBean;
import com.torletec.zing.model.SendGiftBean;
import com.torletec.zing.model.SingleGiftBean;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;
import com.torletec.zing.util.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GiftActivity extends Activity implements View.OnClickListener,
		AsyncTaskListener {

	private static final String LOG_TAG = GiftActivity.class.getSimpleName();

	// Actionbar
	GILL_SANS_REGULAR_TextView textActionbarTitle;
	ImageButton btnDrawer;

	/**
	 * Created lazily in onPreExecute, which must run before doInBackground uses it.
	 */
	private JSONParser mJsonParser = null;
	private Exception mException = null;

	/**
	 * This is a static reference to the live activity, so that the static sendGiftToUser can start
	 * a request. It points at the most recently created instance until that instance is destroyed.
	 */
	private static Activity context;
	View layout_AlertTryagain, layout_Network;
	ImageButton btn_refresh, btn_refresh_network;

	GILL_SANS_REGULAR_TextView textRight;

	/**
	 * Request mode read by onPreExecute, doInBackground and onPostExecute: 0 loads the catalogue
	 * and 1 sends a gift. It is set before each DoWork starts, and changing it during a request
	 * would send the result down the wrong branch.
	 */
	private static int callingFrom;
	private String strUserToId;
	/**
	 * strGiftId and strGiftImage hold the gift picked in sendGiftToUser. doInBackground uses the
	 * id for the request, and onPostExecute copies both into the record of the sent gift.
	 */
	private static String strGiftId;
	private static String strGiftImage;
	/**
	 * Becomes true after the first confirmed send and is returned to the caller in the result
	 * intent.
	 */
	private boolean changes;
	RecyclerView my_recycler_view;
	/**
	 * Gifts confirmed as sent during this visit, in send order; returned to the caller under
	 * GiftArrayList.
	 */
	private ArrayList<SendGiftBean> arrayListGiftSendToUser = new ArrayList<SendGiftBean>();
	/**
	 * The section list is static and shared by every instance of this screen. onPreExecute clears
	 * it before each catalogue load (mode 0).
	 */
	static ArrayList<SectionGiftBean> arrayListGift = new ArrayList<SectionGiftBean>();
	/**
	 * A new list is built for each catalogue load and is appended to arrayListGift only on
	 * success.
	 */
	private ArrayList<SectionGiftBean> arrayListGiftLoaded;
	ImageButton btnRight;
	GiftListAdapter adapter;
	Context mContext;
	private String list_token = " ";
	private String list_type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giftstore);
		context = this;
		mContext = this;
		// This is the recipient for mode 1 sends; it is null if the caller passed no userToId
		// extra.
		strUserToId = getIntent().getStringExtra("userToId");
		initialization();
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared only if it still points at this instance, so destroying an older
		// screen does not drop a newer one's reference.
		if (context == this) {
			context = null;
		}
	}

	private void initialization() {
		layout_AlertTryagain = findViewById(R.id.layout_AlertTryagain);
		btn_refresh = (ImageButton) layout_AlertTryagain.findViewById(R.id.btn_refresh);

		layout_Network = findViewById(R.id.layout_Network);
		btn_refresh_network = (ImageButton) layout_Network.findViewById(R.id.btn_refresh_network);

		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		textRight = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textRight);

		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);

		textActionbarTitle.setText(getString(R.string.gift_store));
		// The right-hand text opens the coin refill screen.
		textRight.setVisibility(View.VISIBLE);
		textRight.setText(getString(R.string.header_buy_coins));
		textRight.setOnClickListener(this);

		my_recycler_view = (RecyclerView) findViewById(R.id.my_recycler_view);

		// spacing between list items, in pixels
		int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
		my_recycler_view.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

		my_recycler_view.setHasFixedSize(true);
		/** Adapter Settings **/
		adapter = new GiftListAdapter(this, arrayListGift);
		my_recycler_view.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false));
		my_recycler_view.setAdapter(adapter);

		btnDrawer.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		btn_refresh_network.setOnClickListener(this);

		// Mode is forced to 0 before the first load, because the static field may still hold 1
		// from an earlier instance.
		callingFrom = 0;
		if (AppUtility.isNetworkAvailable(this)) {
			new DoWork(this, "", "", true).execute();
		} else {
			my_recycler_view.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.GONE);
			layout_Network.setVisibility(View.VISIBLE);
			AppUtility.ShowAlertDialog(this, getString(R.string.app_name),
					getString(R.string.network_not_available),
					getString(R.string.label_ok), "", false, false, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			if (AppUtility.isNetworkAvailable(this)) {
				// The refresh buttons reset the mode to 0, since the last request may have been a
				// send. A failed send that showed the retry layout therefore reloads the
				// catalogue.
				callingFrom = 0;
				new DoWork(this, "", "", true).execute();
			} else {
				my_recycler_view.setVisibility(View.GONE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.VISIBLE);
				AppUtility.ShowAlertDialog(this, getString(R.string.app_name),
						getString(R.string.network_not_available),
						getString(R.string.label_ok), "", false, false, 0);
			}
			break;
		case R.id.btnDrawer:
			// This returns the same result as onBackPressed: code 206, changes, and the sent
			// gifts.
			Intent intent = new Intent();
			intent.putExtra("changes", changes);
			intent.putExtra("GiftArrayList", arrayListGiftSendToUser);
			setResult(206, intent);
			finish();
			break;
		case R.id.textRight:
			Intent intentGift = new Intent(GiftActivity.this,
					RefillCreditActivity.class);
			startActivity(intentGift);
			break;
		case R.id.btn_refresh_network:
			if (AppUtility.isNetworkAvailable(this)) {
				callingFrom = 0;
				new DoWork(this, "", "", true).execute();
			} else {
				my_recycler_view.setVisibility(View.GONE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.VISIBLE);
				AppUtility.ShowAlertDialog(this, getString(R.string.app_name),
						getString(R.string.network_not_available),
						getString(R.string.label_ok), "", false, false, 0);
			}
			break;
		default:
			break;

		}

	}

	@Override
	public void onPreExecute(String pDialogTitle, String pDialogMessage,
			boolean shown) {
		if (mJsonParser == null) {
			mJsonParser = new JSONParser();
		}
		// Only a catalogue load clears the catalogue; onPostExecute refills it in mode 0.
		if (callingFrom == 0) {
			arrayListGift.clear();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onProgressUpdate() {

	}

	@Override
	public void onPostExecute() {
		// On an exception the catalogue is hidden and the retry layout is shown, even for a failed
		// send. On a false response only the server message, if any, appears in an alert.
		if (mException == null) {
			if (DataConstant.isServerResponse) {
				System.out.println(" Server Response is True");
				DataConstant.isServerResponse = false;
				my_recycler_view.setVisibility(View.VISIBLE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.GONE);

				switch (callingFrom) {
				case 0:
					// Entries are appended, not replaced, because onPreExecute already cleared the
					// shared list for mode 0.
					arrayListGift.addAll(arrayListGiftLoaded);
					adapter.notifyDataSetChanged();
					break;
				case 1:
					AppUtility.showToast(this, DataConstant.MSG_SERVER);
					// The server's confirmation text is shown once as a toast and then cleared.
					DataConstant.MSG_SERVER = "";
					SendGiftBean bean = new SendGiftBean();
					bean.setGift_id(strGiftId);
					bean.setGift_image(strGiftImage);

					// The record uses the static gift fields captured when the send began. changes
					// is then set so the caller learns something was sent.
					arrayListGiftSendToUser.add(bean);
					changes = true;
					break;

				default:
					break;
				}
			} else {
				if (!DataConstant.MSG_SERVER.equals("")) {
					AppUtility.ShowAlertDialog(this,
							getString(R.string.label_alert),
							DataConstant.MSG_SERVER,
							getString(R.string.label_ok), "", false, false, 0);
				}
			}
		} else {
			my_recycler_view.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.VISIBLE);
			layout_Network.setVisibility(View.GONE);
		}

	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void doInBackground(ProgressDialog pDialog) {
		mException = null;
		DataConstant.MSG_SERVER = "";
		// A new list is built even for a send, where it stays empty and is never read.
		arrayListGiftLoaded = new ArrayList<SectionGiftBean>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String URL = "";
		switch (callingFrom) {
		case 0:
			params.clear();
			params = DataConstant.getGiftStoreParameter();
			URL = "https://www.app-server.example/gift-store";
			break;
		case 1:
			params.clear();
			params = DataConstant.getSendGiftParameter(strUserToId, strGiftId);
			URL = "https://www.app-server.example/send-gift";
			break;
		default:
			break;
		}

		try {
			JSONObject json = mJsonParser.makeHttpRequest(URL, "POST", params);
			Log.e("response", json.toString());

			// The response value must be the text true; a missing key throws and is handled as an
			// exception.
			if (json.opt("response").toString().equals("true")) {
				switch (callingFrom) {
				case 0:
					JSONArray jsonArray = json.getJSONArray("gift_list");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							SectionGiftBean sectionGiftBean = new SectionGiftBean();
							JSONObject jsonObjectGiftList = jsonArray
									.getJSONObject(i);
							// Every section needs both block and gift_category_name; if either is
							// missing, getJSONArray or getString throws and the whole catalogue is
							// abandoned.
							JSONArray jsonArrayGifts = jsonObjectGiftList
									.getJSONArray("block");
							String giftCategoryName = jsonObjectGiftList
									.getString("gift_category_name").trim();
							if (jsonArrayGifts != null) {
								ArrayList<SingleGiftBean> arrayListSingleGift = new ArrayList<SingleGiftBean>();
								for (int j = 0; j < jsonArrayGifts.length(); j++) {
									JSONObject jsonObjectSingleGift = jsonArrayGifts
											.getJSONObject(j);
									SingleGiftBean bean = new SingleGiftBean();
									bean.setGiftId(jsonObjectSingleGift
											.getString("gift_id"));
									bean.setGiftImage(jsonObjectSingleGift
											.getString("gift_image"));
									bean.setCoins(jsonObjectSingleGift
											.getString("coins"));
									bean.setGiftCategoryId(jsonObjectSingleGift
											.getString("gift_category_id"));
									bean.setGiftStatus(jsonObjectSingleGift
											.getString("gift_status"));

									arrayListSingleGift.add(bean);
								}

								// The header is the category name followed by its gift count, so a
								// category named Roses with 3 gifts gives Roses(3).
								sectionGiftBean.setHeaderTitle(giftCategoryName
										+ "(" + jsonArrayGifts.length() + ")");
								sectionGiftBean
										.setAllItemsInSection(arrayListSingleGift);

								arrayListGiftLoaded.add(sectionGiftBean);
							}
						}
					}
					break;
				case 1:
					// A successful send must carry both message and my_coins. The message is kept
					// for the toast in onPostExecute.
					DataConstant.MSG_SERVER = json.getString("message");
					// The stored coin total becomes the server's balance after the gift's price.
					AppPreferences.getInstance().setTotalCoins(json.getString("my_coins"));
					break;
				default:
					break;
				}

				DataConstant.isServerResponse = true;
			} else {
				DataConstant.MSG_SERVER = json.opt("message").toString();
				DataConstant.isServerResponse = false;
			}
		} catch (Exception e) {
			mException = e;
			System.out.println("Exception Got  " + mException);
		}
	}

	/**
	 * Stores the chosen gift in static fields, switches to mode 1 and starts the send through the
	 * live instance held in context. The gift joins arrayListGiftSendToUser only after the server
	 * confirms it. callingFrom stays 1 until a refresh or a new instance resets it.
	 */
	public static void sendGiftToUser(String giftId, String giftImage) {
		strGiftId = giftId;
		strGiftImage = giftImage;
		callingFrom = 1;
		if (AppUtility.isNetworkAvailable(context)) {
			new DoWork(context, "", "", true).execute();
		} else {
			AppUtility.ShowAlertDialog(context,
					context.getString(R.string.app_name),
					context.getString(R.string.network_not_available),
					context.getString(R.string.label_ok), "", false, false, 0);
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns the same result as the drawer button instead of simply closing, so the
		// caller always receives changes and the list of sent gifts.
		Intent intent = new Intent();
		intent.putExtra("changes", changes);
		intent.putExtra("GiftArrayList", arrayListGiftSendToUser);
		setResult(206, intent);
		finish();
	}
}
