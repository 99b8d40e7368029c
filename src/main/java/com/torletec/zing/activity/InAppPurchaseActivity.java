/*
 * Lets the user pick one of three plan buttons, asks the server to make them VIP on that plan, and
 * returns to the caller on success. Each plan button stores its code "1", "2" or "3" in
 * strPlanType and starts DoWork with this activity as the listener. onPreExecute creates the JSON
 * parser, and doInBackground posts the plan code and copies the outcome into
 * DataConstant.MSG_SERVER and isServerResponse. onPostExecute then acts on those shared fields. On
 * success the VIP flag is saved in preferences, and result code 205 with a "changes" extra is sent
 * back before the activity finishes.
 */
package com.torletec.zing.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.asyntask.DoWork;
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

public class InAppPurchaseActivity extends FragmentActivity implements View.OnClickListener, AsyncTaskListener {
	// //// Logs Variables
	private static final String LOG_TAG = InAppPurchaseActivity.class.getSimpleName();

	// ///////////// View Object
	GILL_SANS_REGULAR_TextView textActionbarTitle;
	ImageButton btnDrawer;
	ImageButton btnRight;
	static Context context;

	ImageButton btnSecondPlan;
	ImageButton btnFirstPlan;
	ImageButton btnThirdPlan;

	// /////////// Http Connection Object
	private JSONParser mJsonParser = null;
	private Exception mException = null;

	// //// Calling Between Interface and Processing Class
	private int callingFrom;

	/**
	 * The plan code read by doInBackground. It is set only when a request is about to start, so
	 * each request carries the code of the button that started it.
	 */
	private String strPlanType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window animation style is set on the window attributes before the content view is
		// inflated.
		getWindow().getAttributes().windowAnimations = R.style.MOVE;
		setContentView(R.layout.activity_inapp_purchase);
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");
		initialization();
	}

	private void initialization() {
		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
		btnRight = (ImageButton) findViewById(R.id.btnRight);
		btnFirstPlan = (ImageButton) findViewById(R.id.btnFirstPlan);
		btnSecondPlan = (ImageButton) findViewById(R.id.btnSecondPlan);
		btnThirdPlan = (ImageButton) findViewById(R.id.btnThirdPlan);
		btnRight.setVisibility(View.INVISIBLE);
		textActionbarTitle.setText(getString(R.string.inapp_purchase));
		btnDrawer.setOnClickListener(this);
		btnThirdPlan.setOnClickListener(this);
		btnSecondPlan.setOnClickListener(this);
		btnFirstPlan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnFirstPlan:
				// The three plan branches differ only in the code they store. With no network
				// nothing is sent, and strPlanType keeps its previous value.
				if (AppUtility.isNetworkAvailable(InAppPurchaseActivity.this)) {
					strPlanType = "1";
					new DoWork(InAppPurchaseActivity.this, "", "", true).execute();
				} else {
					AppUtility.ShowAlertDialog(InAppPurchaseActivity.this, getString(R.string.app_name),
							getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false,
							0);
				}
				break;
			case R.id.btnSecondPlan:
				if (AppUtility.isNetworkAvailable(InAppPurchaseActivity.this)) {
					strPlanType = "2";
					new DoWork(InAppPurchaseActivity.this, "", "", true).execute();
				} else {
					AppUtility.ShowAlertDialog(InAppPurchaseActivity.this, getString(R.string.app_name),
							getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false,
							0);
				}
				break;
			case R.id.btnThirdPlan:
				if (AppUtility.isNetworkAvailable(InAppPurchaseActivity.this)) {
					strPlanType = "3";
					new DoWork(InAppPurchaseActivity.this, "", "", true).execute();
				} else {
					AppUtility.ShowAlertDialog(InAppPurchaseActivity.this, getString(R.string.app_name),
							getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false,
							0);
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
				// The shared flag is cleared at once so that a later result is not read as this
				// success.
				DataConstant.isServerResponse = false;
				AppUtility.showToast(InAppPurchaseActivity.this, DataConstant.MSG_SERVER);
				DataConstant.MSG_SERVER = "";
				// VIP status is recorded locally only after the server has reported success.
				AppPreferences.getInstance().setUserIsVip(true);
				Intent intentFinish = new Intent();
				intentFinish.putExtra("changes", true);
				// A caller that started this activity for a result receives code 205 and the
				// boolean "changes" extra set to true in onActivityResult.
				setResult(205, intentFinish);
				finish();
			} else {
				// A failed response with an empty message shows nothing.
				if (!DataConstant.MSG_SERVER.equals("")) {
					AppUtility.ShowAlertDialog(InAppPurchaseActivity.this, getString(R.string.label_alert),
							DataConstant.MSG_SERVER, getString(R.string.label_ok), "", false, false, 0);
				}
			}
		}
	}

	@Override
	public void doInBackground(ProgressDialog progress) {
		mException = null;
		DataConstant.MSG_SERVER = "";
		String URL = "";
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.clear();
		// The only parameters sent are those built from the plan code.
		param = DataConstant.getMakeUserVipParameter(strPlanType);
		URL = "http://www.server.example/make-user-vip";
		try {
			JSONObject json = mJsonParser.makeHttpRequest(URL, "POST", param);
			Log.e("response", json.toString());
			if (json.opt("response").toString().equals("true")) {
				// getString throws if "message" is missing, so a success without a message ends in
				// the catch and isServerResponse is not set to true.
				DataConstant.MSG_SERVER = json.getString("message").toString().trim();
				DataConstant.isServerResponse = true;
			} else {
				// On failure the server's message is kept for the alert in onPostExecute.
				DataConstant.MSG_SERVER = json.opt("message").toString();
				DataConstant.isServerResponse = false;
			}
		} catch (Exception e) {
			// Stored for onPostExecute, which acts on the response flags only while this is null.
			mException = e;
			System.out.println("Exception Got  " + mException);
		}
	}
}
