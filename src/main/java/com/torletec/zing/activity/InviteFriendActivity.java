/*
 * Shows the user's referral promo code and lets them share an invite text containing it, either
 * through any app that accepts plain text or through the SMS app. Both invites read the referral
 * code from AppPreferences when the button is clicked and hand the text to other apps through
 * intents, so no server request is made for them. The listener methods follow the DoWork pattern.
 * onPreExecute creates the parser, doInBackground posts the request chosen by callingFrom and
 * records the outcome in DataConstant, and onPostExecute shows the server message as an alert on
 * failure.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class InviteFriendActivity extends Activity implements View.OnClickListener, AsyncTaskListener {
	// //// Logs Variables
	private static final String LOG_TAG = InviteFriendActivity.class.getSimpleName();

	// ///////////// View Object
	GILL_SANS_REGULAR_TextView textActionbarTitle;
	ImageButton btnDrawer;
	public ImageButton btnRight;
	Context context;
	private ImageButton btnEmailInvite;
	private ImageButton btnTextInvite;

	/**
	 * Displays the referral code so the user can read or copy it.
	 */
	private GILL_SANS_REGULAR_TextView textPromoCode;
	// /////////// Http Connection Object
	private JSONParser mJsonParser = null;
	private Exception mException = null;

	// //// Calling Between Interface and Processing Class
	private int callingFrom;
	private String list_token = " ";
	private String list_type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefriend);
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");
		context = InviteFriendActivity.this;
		init();
	}

	private void init() {
		btnTextInvite = (ImageButton) findViewById(R.id.btnTextInvite);
		btnEmailInvite = (ImageButton) findViewById(R.id.btnEmailInvite);
		textPromoCode = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textPromoCode);
		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
		btnRight = (ImageButton) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		textActionbarTitle.setText(getString(R.string.invite_friend));
		// The code is read once at setup, while the share texts below read the preference again on
		// each click.
		textPromoCode.setText(AppPreferences.getInstance().getReferalCode());
		btnDrawer.setOnClickListener(this);
		btnTextInvite.setOnClickListener(this);
		btnEmailInvite.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnEmailInvite:
				// ACTION_SEND with a text/plain type is wrapped in a chooser, so the user picks
				// the target app each time.
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				// If the task is later reset from the launcher, this flag clears the sharing app's
				// screen from the task and the user comes back to this app.
				share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				share.putExtra(Intent.EXTRA_TEXT, "Zing ! check it out the new app and use the PROMO Code "
						+ AppPreferences.getInstance().getReferalCode()
						+ " to get coins\nhttps://itunes.apple.com/in/app/zing-dating-app-1-for-chat/id969850672?mt=8");
				startActivity(Intent.createChooser(share, "Share"));
				break;
			case R.id.btnTextInvite:
				// An sms: URI with no number opens the messaging app with the text from the
				// "sms_body" extra and leaves the choice of recipients to the user.
				Intent intentsms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
				intentsms.putExtra("sms_body",
						"Zing ! check it out the new app and use the PROMO Code "
								+ AppPreferences.getInstance().getReferalCode()
								+ " to get coins\nhttps://itunes.apple.com/in/app/zing-dating-app-1-for-chat/id969850672?mt=8");
				startActivity(intentsms);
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
		// Created once and reused. doInBackground calls the parser without a null check, so this
		// must run before it.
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
				// The shared flag is cleared so that a later result is not read as this success.
				DataConstant.isServerResponse = false;
				switch (callingFrom) {
					case 0:
						break;
					default:
						break;
				}
			} else {
				// A failed response with an empty message shows nothing.
				if (!DataConstant.MSG_SERVER.equals("")) {
					AppUtility.ShowAlertDialog(InviteFriendActivity.this, getString(R.string.label_alert),
							DataConstant.MSG_SERVER, getString(R.string.label_ok), "", false, false, 0);
				}
			}
		}
	}

	@Override
	public void doInBackground(ProgressDialog progress) {
		mException = null;
		DataConstant.MSG_SERVER = "";
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		String URL = "";
		// callingFrom is never assigned here, so it holds its default of 0. That makes the rise-up
		// request, with getRiseUpRequestParameter's parameters, the only branch taken.
		switch (callingFrom) {
			case 0:
				param.clear();
				param = DataConstant.getRiseUpRequestParameter();
				URL = "https://www.server.example/rise-up-request";
				break;
			default:
				break;
		}
		try {
			JSONObject json = mJsonParser.makeHttpRequest(URL, "POST", param);
			Log.e("response", json.toString());
			// Only the response flag is checked, and no payload is read on success.
			if (json.opt("response").toString().equals("true")) {
				switch (callingFrom) {
					case 0:

						break;
					default:
						break;
				}
				DataConstant.isServerResponse = true;
			} else {
				// MSG_SERVER was reset to empty at the start and is not filled here, so
				// onPostExecute shows no alert for this failure.
				DataConstant.isServerResponse = false;
			}
		} catch (Exception e) {
			// Stored for onPostExecute, which reads the response flags only while this is null.
			mException = e;
			System.out.println("Exception Got  " + mException);
		}
	}
}
