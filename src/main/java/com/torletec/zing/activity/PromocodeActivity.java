/*
 * Lets the user enter a promo or referral code, posts it to a server and hands the outcome back to
 * the calling activity through setResult. Apply checks the field and the network, then starts
 * DoWork with this activity as its AsyncTaskListener if a device token is stored. Otherwise
 * RegisterGCM first obtains and stores a GCM registration ID and then starts DoWork itself. The
 * listener callbacks share state through fields and DataConstant's static flags: onPreExecute
 * creates the parser, doInBackground posts the code and records the outcome, and onPostExecute
 * turns that into a result intent or an alert.
 */
package com.torletec.zing.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_EditText;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.customwidget.ProgressDialogMaterial;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PromocodeActivity extends FragmentActivity implements View.OnClickListener, AsyncTaskListener {
	private static final String LOG_TAG = PromocodeActivity.class.getSimpleName();

	GILL_SANS_REGULAR_TextView btnSkip, btnApply;
	GILL_SANS_REGULAR_EditText editTextPromoCode;
	GILL_SANS_REGULAR_TextView textActionbarTitle;
	ImageButton btnDrawer;
	Context mContext;

	/**
	 * GooglePlayServices Required Variables
	 */
	public static final String PROPERTY_REG_ID = "registration_id";

	/**
	 * Created on the first RegisterGCM run and reused by later runs in the same activity.
	 */
	private GoogleCloudMessaging gcm = null;

	private JSONParser mJsonParser = null;
	/**
	 * Set by doInBackground when the request or JSON handling throws. onPostExecute checks it
	 * before the DataConstant flags, so any exception ends in the generic alert.
	 */
	private Exception mException = null;

	// String Values.
	private String strGender = "", strNickName = "", strPassword = "", strDob = "";
	private String strCity = "", strEthnicity = "", strLanguage = "", strLookingFor = "";
	/**
	 * strReferBy and strCoins stay empty until a successful response fills them, so Skip normally
	 * returns them empty.
	 */
	private String strProfileImage = "", strPromoCode = "", ISApplied = "", strReferBy = "", strCoins = "";
	private String strAge = "", strEmail = "";
	private String regid = null;


	/**
	 * 1)onCreate Method
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen opens, even though the screen starts with a
		// text field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().getAttributes().windowAnimations = R.style.MOVE;
		setContentView(R.layout.activity_promocode);
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");

		initialization();
	}

	/**
	 * 2)initialization Method
	 */
	private void initialization() {
		btnSkip = (GILL_SANS_REGULAR_TextView) findViewById(R.id.btnSkip);
		btnApply = (GILL_SANS_REGULAR_TextView) findViewById(R.id.btnApply);
		editTextPromoCode = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextPromoCode);

		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);

		textActionbarTitle.setText(getString(R.string.promo_code));

		btnDrawer.setOnClickListener(this);
		btnSkip.setOnClickListener(this);
		btnApply.setOnClickListener(this);
	}

	/**
	 * 3)onclick method
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnApply:
			checkFillForm();
			break;

		case R.id.btnSkip:
			// Skip passes on whatever was typed, trimmed, without validating it or contacting the
			// server.
			strPromoCode = editTextPromoCode.getText().toString().trim();

			Intent returnIntent = new Intent();
			returnIntent.putExtra("isapplied", "2");
			returnIntent.putExtra("promocode", strPromoCode);
			returnIntent.putExtra("refer_by", strReferBy);
			returnIntent.putExtra("coins", strCoins);
			setResult(RESULT_OK, returnIntent);
			finish();
			break;

		case R.id.btnDrawer:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Check validations and apply the promo code
	 */
	private void checkFillForm() {
		// Whitespace-only input is treated as empty and only shows a toast.
		if (!editTextPromoCode.getText().toString().trim().isEmpty()) {
			strPromoCode = editTextPromoCode.getText().toString().trim();
			if (AppUtility.isNetworkAvailable(this)) {
				// An empty stored token means registration has not yet succeeded. RegisterGCM's
				// onPostExecute starts DoWork itself once a token exists, so the request is never
				// sent without one.
				if (!AppPreferences.getInstance().getDeviceToken().equals(""))
					new DoWork(PromocodeActivity.this, "", "", true).execute();
				else
					new RegisterGCM().execute();
			} else {
				AppUtility.ShowAlertDialog(PromocodeActivity.this, getString(R.string.app_name),
						getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
			}
		} else {
			AppUtility.showToast(PromocodeActivity.this, getString(R.string.msg_enter_promocode));
		}
	}

	/**
	 * AsyncTask for register GCM
	 */
	public class RegisterGCM extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialogMaterial mProgressDialog;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
				}
				// This is a blocking network call, which is allowed because doInBackground runs
				// off the main thread. An IOException leaves the stored token unchanged, so
				// onPostExecute shows the network toast.
				regid = gcm.register(DataConstant.GCM_PROJECT_NUMBER);
				Log.d("gcm", "Current Device's Registration ID is: " + regid);

				if (regid != null) {
					// Persist the regID - no need to register again.
					SharedPreferences prefs = getGCMPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					// The ID is saved both in the splash-named preference file and in
					// AppPreferences, and the AppPreferences copy is what the checks in this class
					// read.
					editor.putString(PROPERTY_REG_ID, regid);
					editor.commit();
					
					AppPreferences.getInstance().setDeviceToken(regid);
				}
			} catch (IOException ex) {
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialogMaterial(PromocodeActivity.this);
			mProgressDialog.run();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!mProgressDialog.isAlive())
				mProgressDialog.ClosePD();
			// This checks the stored token rather than the task result, so success is judged by
			// whether registration stored a token.
			if (!AppPreferences.getInstance().getDeviceToken().equals("")) {
				if (AppUtility.isNetworkAvailable(PromocodeActivity.this))
					new DoWork(PromocodeActivity.this, "", "", true).execute();
				else
					AppUtility.ShowAlertDialog(PromocodeActivity.this, getString(R.string.app_name),
							getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false,
							0);
			} else {
				AppUtility.showToast(PromocodeActivity.this,
						"Some Network issues occurred, please make sure your internet connection working properly.");
			}
		}
	}

	private SharedPreferences getGCMPreferences(Context context) {
		// The registration ID is kept in the splash screen's shared preferences.
		return getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	@Override
	public void onPreExecute(String title, String msg, boolean shown) {
		// The parser is created only once and then reused. doInBackground dereferences it, so this
		// callback has to run before it.
		if (mJsonParser == null)
			mJsonParser = new JSONParser();
	}

	@Override
	public void onPostExecute() {
		if (mException == null) {
			// The flag is static and shared across the app, so it is cleared here so that a later
			// check starts from false.
			if (DataConstant.isServerResponse) {
				DataConstant.isServerResponse = false;
				editTextPromoCode.setText("");

				Intent returnIntent = new Intent();
				returnIntent.putExtra("isapplied", ISApplied);
				returnIntent.putExtra("promocode", strPromoCode);
				returnIntent.putExtra("refer_by", strReferBy);
				returnIntent.putExtra("coins", strCoins);
				setResult(RESULT_OK, returnIntent);
				finish();
			} else if (!DataConstant.MSG_SERVER.equals("")) {
				AppUtility.ShowAlertDialog(PromocodeActivity.this, getString(R.string.label_alert), DataConstant.MSG_SERVER,
						getString(R.string.label_ok), "", false, false, 0);
			} else {
				System.out.println(" In false response server msg blank");
				AppUtility.ShowAlertDialog(PromocodeActivity.this, getString(R.string.label_alert),
						getString(R.string.alert_exception), getString(R.string.label_ok), "", false, false, 0);
			}
		} else {
			System.out.println(" In Exception got");
			AppUtility.ShowAlertDialog(PromocodeActivity.this, getString(R.string.label_alert),
					getString(R.string.alert_exception), getString(R.string.label_ok), "", false, false, 0);
		}
	}

	@Override
	public void doInBackground(ProgressDialog pd) {
		// Both values are reset so that an error or message from a previous attempt cannot carry
		// into this one.
		mException = null;
		DataConstant.MSG_SERVER = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("app_token", "YOUR_APP_TOKEN"));
		params.add(new BasicNameValuePair("referral_code", strPromoCode));

		try {
			JSONObject json = mJsonParser.makeHttpRequest("https://api.example/apply-refferal-code", "POST", params);
			Log.e("response", json.toString());
			// Only the text "true" counts as success, and any other value takes the failure
			// branch. opt returns null for a missing key, so toString would then throw; that
			// exception is caught below and ends in the exception alert.
			if (json.opt("response").toString().equals("true")) {
				DataConstant.isServerResponse = true;
				DataConstant.MSG_SERVER = json.opt("message").toString();

				// getString throws if refer_by or coins is missing. That sets mException even
				// though isServerResponse is already true, and because onPostExecute checks
				// mException first, the generic alert appears instead of a result.
				strReferBy = json.getString("refer_by");
				strCoins = json.getString("coins");
			} else {
				DataConstant.MSG_SERVER = json.opt("message").toString();
				DataConstant.isServerResponse = false;
			}
		} catch (Exception e) {
			mException = e;
			System.out.println("Exception ==== " + e.toString());
		}
	}

	@Override
	public void onProgressUpdate() {
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onBackPressed() {
		// btnDrawer also routes here. No result has been set, so the caller receives
		// RESULT_CANCELED with no data.
		super.onBackPressed();
	}
}
