/*
 * Runs a tag picker that loads the server's tag list into a ListView, filters it as the user
 * types, and returns a tag to the calling activity with result code 200 and the extras "tagname"
 * and "tagId". When no tag matches the text, the add button is enabled, and pressing it posts the
 * text as a new tag and returns the id the server gives. The field callingFrom chooses the
 * request: 0 loads the list and R.id.btnRight adds a tag. It must be set before DoWork starts,
 * because doInBackground and onPostExecute both branch on it. Results pass between the callbacks
 * through arrayListTag, tagId, mException and the static DataConstant fields.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.adapter.TagAdapter;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_EditText;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.model.TagBean;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TagActivity extends Activity implements View.OnClickListener,
		AsyncTaskListener {

	private static final String LOG_TAG = TagActivity.class.getSimpleName();

	private JSONParser mJsonParser = null;
	private Exception mException = null;

	// View
	private LinearLayout layoutTag;
	private GILL_SANS_REGULAR_EditText editTextSearch;
	private ListView listViewTag;

	public ImageButton btnRight;

	/**
	 * Filled by doInBackground during a list load and handed to the TagAdapter in onPostExecute;
	 * item clicks read from it by list position.
	 */
	ArrayList<TagBean> arrayListTag = new ArrayList<TagBean>();
	TagAdapter adapter;
	Context context;

	private String list_token = " ", list_type = "";

	// Layout
	ImageButton btnDrawer;
	GILL_SANS_REGULAR_TextView textActionbarTitle;
	View layout_AlertTryagain, layout_Network;
	ImageButton btn_refresh, btn_refresh_network;

	/**
	 * The id of a newly added tag, taken from the add-tag response and returned to the caller in
	 * onPostExecute.
	 */
	private String tagId;

	/**
	 * 0 means load the tag list and R.id.btnRight means add the typed tag; both doInBackground and
	 * onPostExecute switch on this value.
	 */
	private int callingFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settag);

		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");

		context = this;

		init();

	}

	private void init() {

		
		layout_AlertTryagain = findViewById(R.id.layout_AlertTryagain);
		btn_refresh = (ImageButton) layout_AlertTryagain
				.findViewById(R.id.btn_refresh);

		layout_Network = findViewById(R.id.layout_Network);
		btn_refresh_network = (ImageButton) layout_Network
				.findViewById(R.id.btn_refresh_network);

		listViewTag = (ListView) findViewById(R.id.listViewTag);
		editTextSearch = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextSearch);
		layoutTag = (LinearLayout) findViewById(R.id.layoutTag);

		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);

		btnRight = (ImageButton) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		textActionbarTitle.setText(getString(R.string.settag));

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_add_tag_active));
		} else {
			btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_add_tag_active));
		}

		// Tapping a row returns that tag's name and id with result code 200 and closes the picker.
		listViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("tagname", arrayListTag.get(position)
						.getTagName());
				intent.putExtra("tagId", arrayListTag.get(position).getTagId());
				TagActivity.this.setResult(200, intent);
				TagActivity.this.finish();
			}
		});

		editTextSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {

				// The text is lowercased with the default locale before filtering. If any tag
				// matches, the list is shown and the add button is disabled with the inactive
				// image. If none match, the list is hidden and the add button is enabled so the
				// typed text can be added as a new tag.
				String text = editTextSearch.getText().toString()
						.toLowerCase(Locale.getDefault());
				adapter.filter(text);

				if (adapter.list.size() > 0) {
					btnRight.setClickable(false);
					listViewTag.setVisibility(View.VISIBLE);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_add_tag_non_active));
					} else {
						btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_add_tag_non_active));
					}

				} else {
					btnRight.setClickable(true);
					listViewTag.setVisibility(View.GONE);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_add_tag_active));
					} else {
						btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_add_tag_active));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		btnDrawer.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		btn_refresh_network.setOnClickListener(this);

		// Set before the first request so that doInBackground builds the list-load parameters.
		callingFrom = 0;
		
		if (AppUtility.isNetworkAvailable(TagActivity.this)) { // if Network is
			// available

			new DoWork(TagActivity.this, "", "", true).execute();
		} else {
			// Without a network, only the network-error layout with its refresh button is shown.
			layoutTag.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.GONE);
			layout_Network.setVisibility(View.VISIBLE);

			AppUtility.ShowAlertDialog(TagActivity.this,
					getString(R.string.app_name),
					getString(R.string.network_not_available),
					getString(R.string.label_ok), "", false, false, 0);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_refresh:

			// Retries with the current callingFrom, so after a failed add this repeats the add
			// request and not the list load.
			if (AppUtility.isNetworkAvailable(TagActivity.this)) { // if Network
																		// is
																		// available

				new DoWork(TagActivity.this, "", "", true).execute();
			} else {
				AppUtility.ShowAlertDialog(TagActivity.this,
						getString(R.string.app_name),
						getString(R.string.network_not_available),
						getString(R.string.label_ok), "", false, false, 0);
			}
			break;

		case R.id.btnDrawer:
			finish();
			break;

		case R.id.btnRight:

			// Blank search text does nothing; callingFrom changes only when there is a name to
			// add.
			if (!editTextSearch.getText().toString().trim().equals("")) {
				callingFrom = R.id.btnRight;

				if (AppUtility.isNetworkAvailable(TagActivity.this)) {

					new DoWork(TagActivity.this, "", "", true).execute();

				} else { // else Network is not available

					AppUtility.ShowAlertDialog(TagActivity.this,
							getString(R.string.app_name),
							getString(R.string.network_not_available),
							getString(R.string.label_ok), "", false, false, 0);
				}
			}

			break;

		case R.id.btn_refresh_network:
			if (AppUtility.isNetworkAvailable(TagActivity.this)) {
				new DoWork(TagActivity.this, "", "", true).execute();
			} else {
				AppUtility.ShowAlertDialog(TagActivity.this,
						getString(R.string.app_name),
						getString(R.string.network_not_available),
						getString(R.string.label_ok), "", false, false, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPreExecute(String title, String msg, boolean shown) {
		if (mJsonParser == null) {
			mJsonParser = new JSONParser();
		}
	}

	@Override
	public void onPostExecute() {
		if (mException == null) { // if Exception is null
			if (DataConstant.isServerResponse) { // if Response code is true
				System.out.println(" Server Response is True");
				DataConstant.isServerResponse = false;

				layoutTag.setVisibility(View.VISIBLE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.GONE);

				switch (callingFrom) {

				case 0:

					// The list stays hidden until the user types. The add button is enabled only
					// when the server returned no tags.
					listViewTag.setVisibility(View.GONE);
					if (arrayListTag.size() > 0) {

						adapter = new TagAdapter(this, arrayListTag);
						listViewTag.setAdapter(adapter);
						btnRight.setClickable(false);
					} else {
						adapter = new TagAdapter(this, arrayListTag);
						listViewTag.setAdapter(adapter);
						btnRight.setClickable(true);
					}
					break;
				case R.id.btnRight:
					// Shows the add confirmation from the server and clears it so that it cannot
					// appear after a later request.
					AppUtility.showToast(this, DataConstant.MSG_SERVER);
					DataConstant.MSG_SERVER = "";

					Intent intent = new Intent();
					intent.putExtra("tagname", editTextSearch.getText()
							.toString().trim());
					intent.putExtra("tagId", tagId);
					TagActivity.this.setResult(200, intent);
					TagActivity.this.finish();

					// finish only schedules closing the activity, so this line still runs after
					// the result has been set with the new id.
					tagId = "";

					break;
				default:
					break;
				}

			} else {

				// A false response with an empty message shows nothing, and the layouts stay as
				// they were.
				if (!DataConstant.MSG_SERVER.equals("")) { // if Server sent
															// a message
					AppUtility.ShowAlertDialog(TagActivity.this,
							getString(R.string.label_alert),
							DataConstant.MSG_SERVER,
							getString(R.string.label_ok), "", false, false, 0);
				}


			}
		} else { // else Exception
			
			// Any exception replaces the tag layout with the try-again layout, whose button
			// repeats the request.
			layoutTag.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.VISIBLE);
			layout_Network.setVisibility(View.GONE);
		}

	}

	@Override
	public void onProgressUpdate() {

	}

	@Override
	public void doInBackground(ProgressDialog dialog) {
		// Old error and message state is cleared first so that onPostExecute sees only the result
		// of this request.
		mException = null;
		DataConstant.MSG_SERVER = "";
		String URL = "";

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// For any other callingFrom value the URL stays empty, and the request is made with that
		// empty URL.
		switch (callingFrom) {

		case 0:
			params.clear();
			params = DataConstant.getGetTagListParameter();
			URL = "https://www.api-server.example/get-tag-list";
			break;

		case R.id.btnRight:
			params.clear();
			params = DataConstant.getAddNewTagParameter(editTextSearch.getText()
					.toString().trim());
			URL = "https://www.api-server.example/add-new-tag";
			break;

		default:
			break;
		}

		try {

			JSONObject json = mJsonParser.makeHttpRequest(URL, "POST", params);
			
			Log.e("response", json.toString());

			if (json.opt("response").toString().equals("true")) {

				switch (callingFrom) {

				case 0:

					JSONArray jsonArray = json.getJSONArray("tagList");
					if (jsonArray != null) {
						// Each entry becomes a TagBean with four string fields. A missing key
						// throws JSONException, which sends the whole load to the exception path.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectTag = jsonArray
									.getJSONObject(i);
							TagBean bean = new TagBean();
							bean.setTagId(jsonObjectTag
									.getString("tag_id"));
							bean.setTagName(jsonObjectTag
									.getString("tag_name"));
							bean.setTagStatus(jsonObjectTag
									.getString("tag_status"));
							bean.setUserId(jsonObjectTag
									.getString("user_id"));

							arrayListTag.add(bean);

						}

					}
					break;

				case R.id.btnRight:
					// The add response provides both the message shown in a toast and the new tag
					// id; a missing tag_id throws and ends up in mException.
					DataConstant.MSG_SERVER = json.opt("message").toString();
					tagId = json.getString("tag_id").toString().trim();
					break;
				default:
					break;
				}

				DataConstant.isServerResponse = true;
			} else { // if status is false
				DataConstant.MSG_SERVER = json.opt("message").toString();
				DataConstant.isServerResponse = false;
			}

		} catch (Exception e) { // Catch Exception

			System.out.println("Exception Got  " + e);
			// onPostExecute reads this value and shows the try-again layout instead of the list.
			mException = e;
		}
	}

	@Override
	public void onCancelled() {

	}

}
