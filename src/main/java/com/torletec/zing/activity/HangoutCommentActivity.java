/*
 * Shows the comment thread for one hangout, whose id arrives in the "hangoutId" intent extra, and
 * posts new comments to it. The initial load and each send both run through DoWork with this
 * activity as the listener. callingFrom records which request is in flight, and onPreExecute makes
 * sure the JSON parser exists. doInBackground performs the POST and fills arrayListLoaded or
 * DataConstant.MSG_SERVER, then onPostExecute applies the result to the list. The background and
 * result steps pass state through mException and the shared DataConstant.isServerResponse and
 * MSG_SERVER fields, so onPostExecute must read them only after doInBackground has set them.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.adapter.HangoutCommentAdapter;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_EditText;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.model.HangoutCommentBean;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HangoutCommentActivity extends Activity implements View.OnClickListener, AsyncTaskListener {
	// //// Logs Variables
	private static final String LOG_TAG = HangoutCommentActivity.class.getSimpleName();

	// ///////////// View Object
	GILL_SANS_REGULAR_TextView textActionbarTitle;
	ImageButton btnDrawer;
	public ImageButton btnRight;
	Context context;
	private String hangoutId;
	// /////////// Http Connection Object
	private JSONParser mJsonParser = null;
	/**
	 * Set by doInBackground when the request or parsing throws and reset at the start of every
	 * run. When it is non-null, onPostExecute shows a generic alert and ignores the response
	 * flags.
	 */
	private Exception mException = null;
	private ListView listHangoutComment;
	HangoutCommentAdapter adapter;
	/**
	 * The list the adapter displays. It only grows, by a loaded batch or a just-sent comment, and
	 * each change is followed by notifyDataSetChanged.
	 */
	ArrayList<HangoutCommentBean> arrayListComment = new ArrayList<HangoutCommentBean>();
	/**
	 * Filled by doInBackground and merged into arrayListComment only in onPostExecute, so the
	 * displayed list stays unchanged until the result step.
	 */
	ArrayList<HangoutCommentBean> arrayListLoaded;

	// //// Calling Between Interface and Processing Class
	private int callingFrom;
	private String list_token = " ";
	private String list_type = "";
	private ImageButton btnSendMessage;
	private GILL_SANS_REGULAR_EditText editTextComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hangout_comment);
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");
		context = HangoutCommentActivity.this;
		// getStringExtra returns null when the extra is absent, and the id is passed unchanged
		// into the request parameters.
		hangoutId = getIntent().getStringExtra("hangoutId");
		System.out.println("hangoutId " + hangoutId);
		init();
	}

	private void init() {
		listHangoutComment = (ListView) findViewById(R.id.listHangoutComment);
		editTextComment = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextComment);
		btnSendMessage = (ImageButton) findViewById(R.id.btnSendMessage);
		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
		btnRight = (ImageButton) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		textActionbarTitle.setText(getString(R.string.hangout_comment));
		adapter = new HangoutCommentAdapter(this, arrayListComment);
		listHangoutComment.setAdapter(adapter);
		btnDrawer.setOnClickListener(this);
		btnSendMessage.setOnClickListener(this);
		// With a connection, callingFrom 0 selects the list-loading branch in both doInBackground
		// and onPostExecute. Without one, only an alert is shown and the list stays empty.
		if (AppUtility.isNetworkAvailable(HangoutCommentActivity.this)) {
			callingFrom = 0;
			new DoWork(HangoutCommentActivity.this, "", "", true).execute();
		} else {
			AppUtility.ShowAlertDialog(HangoutCommentActivity.this, getString(R.string.app_name),
					getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSendMessage:
				// Blank or whitespace-only comments are rejected with a toast before the network
				// check, so no request is started for them.
				if (!editTextComment.getText().toString().trim().equals("")) {
					if (AppUtility.isNetworkAvailable(HangoutCommentActivity.this)) {
						// The button's view id doubles as the request selector, matching the
						// R.id.btnSendMessage cases in doInBackground and onPostExecute.
						callingFrom = R.id.btnSendMessage;
						new DoWork(HangoutCommentActivity.this, "", "", true).execute();
					} else {
						AppUtility.ShowAlertDialog(HangoutCommentActivity.this, getString(R.string.app_name),
								getString(R.string.network_not_available), getString(R.string.label_ok), "", false,
								false, 0);
					}
				} else {
					AppUtility.showToast(HangoutCommentActivity.this, "Please enter Comment");
				}
				break;
			case R.id.btnDrawer:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onPreExecute(String sTitle, String sMessage, boolean block) {
		// Created once and then reused. doInBackground calls the parser without a null check, so
		// this must have run before the first background step.
		if (mJsonParser == null) {
			mJsonParser = new JSONParser();
		}
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onProgressUpdate() {
	}

	@Override
	public void onPostExecute() {
		if (mException == null) {
			if (DataConstant.isServerResponse) {
				System.out.println(" Server Response is True");
				// The shared flag is cleared at once so that a later result is not read as a
				// success left over from this one.
				DataConstant.isServerResponse = false;
				switch (callingFrom) {
					case 0:
						// Appends the batch parsed in doInBackground to whatever is already shown.
						arrayListComment.addAll(arrayListLoaded);
						adapter.notifyDataSetChanged();
						break;
					case R.id.btnSendMessage:
						AppUtility.showToast(HangoutCommentActivity.this, DataConstant.MSG_SERVER);
						DataConstant.MSG_SERVER = "";
						// The new comment is built locally from stored profile data and the
						// still-filled edit text instead of reloading the list. created_on stays
						// empty because only the message is read from the send response.
						HangoutCommentBean bean = new HangoutCommentBean();
						bean.setUser_fullname(AppPreferences.getInstance().getUserFullName());
						bean.setUser_profile_pic(AppPreferences.getInstance().getUserProfilePic());
						bean.setComment(editTextComment.getText().toString().trim());
						bean.setCreated_on("");
						arrayListComment.add(bean);
						adapter.notifyDataSetChanged();
						// Cleared only after the text has been copied into the bean above.
						editTextComment.setText("");
						break;
					default:
						break;
				}
			} else {
				// A failed response with an empty message shows nothing.
				if (!DataConstant.MSG_SERVER.equals("")) {
					AppUtility.ShowAlertDialog(HangoutCommentActivity.this, getString(R.string.label_alert),
							DataConstant.MSG_SERVER, getString(R.string.label_ok), "", false, false, 0);
				}
			}
		} else {
			AppUtility.ShowAlertDialog(HangoutCommentActivity.this, getString(R.string.label_alert),
					getString(R.string.alert_exception), getString(R.string.label_ok), "", false, false, 0);
		}
	}

	@Override
	public void doInBackground(ProgressDialog progress) {
		mException = null;
		// A fresh list on each run keeps an earlier batch from being merged a second time.
		arrayListLoaded = new ArrayList<HangoutCommentBean>();
		DataConstant.MSG_SERVER = "";
		String URL = "";
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// callingFrom picks the parameters and endpoint. Any other value leaves URL empty and
		// param as the empty list.
		switch (callingFrom) {
			case 0:
				param.clear();
				param = DataConstant.getHangoutCommentListParameter(hangoutId);
				URL = "http://www.server.example/hangout-comment-list";
				break;
			case R.id.btnSendMessage:
				param.clear();
				param = DataConstant.getCommentHangoutParameter(hangoutId, editTextComment.getText().toString().trim());
				URL = "http://www.server.example/comment-hangout";
				break;
			default:
				break;
		}
		try {
			JSONObject json = mJsonParser.makeHttpRequest(URL, "POST", param);
			Log.e("response", json.toString());
			// opt returns null for a missing key, so toString throws here and the catch turns that
			// into mException.
			if (json.opt("response").toString().equals("true")) {
				switch (callingFrom) {
					case 0:
						JSONArray jsonArray = json.getJSONArray("hangout_comment_list");
						// getJSONArray throws JSONException when the key is missing or is not an
						// array, and that ends in the catch below.
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectComment = jsonArray.getJSONObject(i);
								HangoutCommentBean bean = new HangoutCommentBean();
								// getString throws on any missing field. One malformed entry
								// therefore aborts the whole batch, and the partly filled
								// arrayListLoaded is never shown because mException is set.
								bean.setUser_fullname(jsonObjectComment.getString("user_fullname"));
								bean.setUser_profile_pic(jsonObjectComment.getString("user_profile_pic"));
								bean.setComment(jsonObjectComment.getString("comment"));
								bean.setCreated_on(jsonObjectComment.getString("created_on"));
								arrayListLoaded.add(bean);
							}
						}
						break;
					case R.id.btnSendMessage:
						DataConstant.MSG_SERVER = json.opt("message").toString();
						break;
					default:
						break;
				}
				// Reached only if the branch above finished without throwing.
				DataConstant.isServerResponse = true;
			} else {
				// On failure the server's message is kept so onPostExecute can show it as an
				// alert.
				DataConstant.MSG_SERVER = json.opt("message").toString();
				DataConstant.isServerResponse = false;
			}
		} catch (Exception e) {
			// Stored instead of rethrown, so the result step decides how to report it.
			mException = e;
			System.out.println("Exception Got  " + mException);
		}
	}
}
