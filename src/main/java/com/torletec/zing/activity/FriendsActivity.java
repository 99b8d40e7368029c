/*
 * Shows a list of friends and opens a friend's profile when a row is tapped. init wires the views
 * and starts a fetch if a network is available, and the two refresh buttons and a returning
 * profile screen start the same fetch again. Each fetch is a new DoWork built with this activity
 * as its AsyncTaskListener: onPreExecute creates the parser and empties the list, doInBackground
 * posts the request and parses entries into arrayListLoaded, and onPostExecute moves them into the
 * adapter's list and picks which layout is visible. The outcome passes between those steps through
 * mException and the static DataConstant.isServerResponse and MSG_SERVER fields.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.adapter.FriendsAdapter;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.model.FriendsBean;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsActivity extends Activity implements View.OnClickListener,
		AsyncTaskListener {

	private static final String LOG_TAG = FriendsActivity.class
			.getSimpleName();

	/**
	 * Created lazily in onPreExecute and then reused for every later fetch.
	 */
	private JSONParser mJsonParser = null;
	/**
	 * Holds whatever a fetch threw, or null after a run with no exception. When it is non-null,
	 * onPostExecute shows the retry layout and ignores the server flags.
	 */
	private Exception mException = null;

	// Actionbar
	GILL_SANS_REGULAR_TextView textActionbarTitle;
	ImageButton btnDrawer, btnRight;

	private ListView listViewFriends;
	FriendsAdapter adapter;

	View layout_AlertTryagain, layout_Network;
	ImageButton btn_refresh, btn_refresh_network;

	/**
	 * This is the list handed to FriendsAdapter in init. It is only changed in place, with clear
	 * and addAll, and each change is followed by notifyDataSetChanged.
	 */
	ArrayList<FriendsBean> arrayListFriends = new ArrayList<FriendsBean>();
	// Filled by doInBackground; moved into arrayListFriends on the main thread in onPostExecute.
	ArrayList<FriendsBean> arrayListLoaded;
	private String list_token = " ";
	private String list_type = "";
	Context context;
	private int callingFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");
		context = this;
		init();
	}

	private void init() {
		listViewFriends = (ListView) findViewById(R.id.listViewFriends);
		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
		btnRight = (ImageButton) findViewById(R.id.btnRight);

		layout_AlertTryagain = findViewById(R.id.layout_AlertTryagain);
		btn_refresh = (ImageButton) layout_AlertTryagain
				.findViewById(R.id.btn_refresh);

		layout_Network = findViewById(R.id.layout_Network);
		btn_refresh_network = (ImageButton) layout_Network
				.findViewById(R.id.btn_refresh_network);

		// Only the drawer button stays active on the action bar, and it closes this screen.
		btnRight.setVisibility(View.INVISIBLE);
		textActionbarTitle.setText(getString(R.string.friends));

		/** Adapter Settings **/
		adapter = new FriendsAdapter(this, arrayListFriends);
		listViewFriends.setAdapter(adapter);

		listViewFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(FriendsActivity.this,UserProfileActivity.class);
				// The tapped position indexes arrayListFriends directly, so the adapter must show
				// that list in the same order. Request code 201 sends the profile screen's result
				// back to onActivityResult.
				intent.putExtra("friendId", arrayListFriends.get(position).getUserId());
				startActivityForResult(intent, 201);
			}
		});

		btnDrawer.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		btn_refresh_network.setOnClickListener(this);

		// Without a network no request is started. The list and retry layout are hidden, and the
		// no-network layout with its own refresh button is shown along with an alert.
		if (AppUtility.isNetworkAvailable(this)) {
			new DoWork(this, "", "", true).execute();
		} else {
			listViewFriends.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.GONE);
			layout_Network.setVisibility(View.VISIBLE);
			AppUtility.ShowAlertDialog(this, getString(R.string.app_name),
					getString(R.string.network_not_available),
					getString(R.string.label_ok), "", false, false, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// btnDrawer closes the screen. Both refresh buttons repeat the network check and fetch
		// that init performs.
		switch (v.getId()) {
		case R.id.btnDrawer:
			finish();
			break;
		case R.id.textRight:
			finish();
			break;
		case R.id.btn_refresh_network:

			if (AppUtility.isNetworkAvailable(this)) {
				new DoWork(this, "", "", true).execute();
			} else {
				listViewFriends.setVisibility(View.GONE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.VISIBLE);
				AppUtility.ShowAlertDialog(this, getString(R.string.app_name),
						getString(R.string.network_not_available),
						getString(R.string.label_ok), "", false, false, 0);
			}
			break;
		case R.id.btn_refresh:
			if (AppUtility.isNetworkAvailable(this)) {
				new DoWork(this, "", "", true).execute();
			} else {
				listViewFriends.setVisibility(View.GONE);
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
		// doInBackground uses mJsonParser with no null check, so the parser must be created here
		// before the first request runs.
		if (mJsonParser == null) {
			mJsonParser = new JSONParser();
		}
		// The list is emptied before each fetch, so the list shows empty while the request runs.
		arrayListFriends.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onProgressUpdate() {

	}

	/**
	 * There are three outcomes. An exception shows the retry layout. A true server response
	 * replaces the list with arrayListLoaded and shows it. A false response keeps the layouts as
	 * they are and shows MSG_SERVER in an alert if it is not empty.
	 */
	@Override
	public void onPostExecute() {

		if (mException == null) {
			if (DataConstant.isServerResponse) {
				System.out.println(" Server Response is True");
				// The static flag is reset as soon as it is read, so the next reader starts from
				// false.
				DataConstant.isServerResponse = false;
				arrayListFriends.clear();
				// arrayListLoaded is a new list here, because doInBackground assigns it before
				// anything can set the flag to true.
				arrayListFriends.addAll(arrayListLoaded);
				adapter.notifyDataSetChanged();
				listViewFriends.setVisibility(View.VISIBLE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.GONE);
			} else {
				if (!DataConstant.MSG_SERVER.equals("")) {
					AppUtility.ShowAlertDialog(this,
							getString(R.string.label_alert),
							DataConstant.MSG_SERVER,
							getString(R.string.label_ok), "", false, false, 0);
				}
			}
		} else {
			listViewFriends.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.VISIBLE);
			layout_Network.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void doInBackground(ProgressDialog pDialog) {
		// State from the previous fetch is reset first, so a stale exception, message or result
		// list cannot leak into this run.
		mException = null;
		DataConstant.MSG_SERVER = "";
		arrayListLoaded = new ArrayList<FriendsBean>();
		List<NameValuePair> params;

		params = DataConstant.getMyFriendListParameter();

		try {
			JSONObject json = mJsonParser.makeHttpRequest(
					"https://www.app-server.example/my-friends-list", "POST", params);
			Log.e("response", json.toString());
			// opt returns null for a missing key, so a body without response throws at toString
			// and is reported as an exception. Any value whose text is not exactly true counts as
			// a server failure.
			if (json.opt("response").toString().equals("true")) {

				JSONArray jsonArray = json.getJSONArray("user_list");

				if (jsonArray != null) {
					// Each entry must carry every key read below, because getString throws on a
					// missing key. One incomplete entry aborts the whole parse, and no row is shown
					// from it.
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObjectFriend = jsonArray
								.getJSONObject(i);

						FriendsBean bean = new FriendsBean();
						// Flags arrive as strings and only "0" maps to false. For example,
						// is_online "0" gives false, while "1" or "2" gives true.
						bean.setIsOnline((jsonObjectFriend.getString(
								"is_online").equals("0") ? false : true));
						bean.setIsMutual((jsonObjectFriend.getString(
								"isMutual").equals("0") ? false : true));
						bean.setLikeStatus((jsonObjectFriend.getString(
								"likeStatus").equals("0") ? false : true));
						bean.setUserStatus(jsonObjectFriend
								.getString("status"));
						bean.setUserCountry(jsonObjectFriend
								.getString("user_city"));
						bean.setUserId(jsonObjectFriend
								.getString("user_list_id"));
						bean.setMiles(jsonObjectFriend.getString("miles"));
						bean.setUserAge(jsonObjectFriend
								.getString("user_age"));
						bean.setUserFullName(jsonObjectFriend
								.getString("user_fullname"));
						bean.setUserProfilePic(jsonObjectFriend
								.getString("user_profile_pic"));

						// getJSONArray throws if UserPics is missing, so every entry must carry
						// it. An empty array leaves the bean's image list unset instead of setting
						// an empty one.
						JSONArray jsonArrayUserPics = jsonObjectFriend
								.getJSONArray("UserPics");

						if (jsonArrayUserPics != null && jsonArrayUserPics.length() > 0)
                        {
							ArrayList<String> arayList_Images = new ArrayList<String>();
							for (int j = 0; j < jsonArrayUserPics.length(); j++) 
							{
								JSONObject jsonObjectpics = jsonArrayUserPics.getJSONObject(j);
								// Each pic_url is trimmed of surrounding whitespace before it is
								// stored, in the order the server sent them.
								String picUrl = jsonObjectpics.getString(
										"pic_url").toString().trim();
								arayList_Images.add(picUrl);
								
							}
							bean.setUserImgs(arayList_Images);
						}

						arrayListLoaded.add(bean);
					}
				}
				// The flag turns true only after every entry has parsed; a throw anywhere above
				// skips this line.
				DataConstant.isServerResponse = true;
			} else {
				// On a false response, the server's message is kept for onPostExecute to show.
				DataConstant.MSG_SERVER = json.opt("message").toString();
				DataConstant.isServerResponse = false;
			}
		} catch (Exception e) {
			// Any failure here, whether network, missing key or wrong type, ends parsing and
			// leaves arrayListLoaded partly filled. onPostExecute then shows the retry layout
			// instead.
			mException = e;
			System.out.println("Exception Got  " + mException);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reload happens only when the result code is 201 and the changes extra is true. The
		// list is emptied at once so old rows do not stay visible while the fetch runs.
		if (resultCode == 201 && data.getBooleanExtra("changes", false))
        {
			arrayListFriends.clear();
			adapter.notifyDataSetChanged();
			if (AppUtility.isNetworkAvailable(this)) {
				new DoWork(this, "", "", true).execute();
			} else {
				listViewFriends.setVisibility(View.GONE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.VISIBLE);
				AppUtility.ShowAlertDialog(this, getString(R.string.app_name),
						getString(R.string.network_not_available),
						getString(R.string.label_ok), "", false, false, 0);
			}

		}
	}

}
