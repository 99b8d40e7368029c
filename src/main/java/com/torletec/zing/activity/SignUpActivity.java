/*
 * Collects the sign-up form, checks it on the device, and registers the account through a
 * background request. The date field opens DatePickerFragment, whose onDateSet fills the field
 * only for ages of 13 or more; the promo field opens PromocodeActivity, whose result sets
 * strPromoCode; the radio group sets strGender. The sign-up button runs checkFillForm, which
 * starts DoWork with this activity as listener, so that doInBackground posts the form plus the
 * stored device token and location and onPostExecute shows the outcome. The success alert is
 * routed back to PositiveButtonPressed, which opens the sign-in screen.
 */
package com.torletec.zing.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_EditText;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AlertListener;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.listner.CustomButtonListener;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;
import com.torletec.zing.util.DatePickerFragment;
import com.torletec.zing.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sign-up form: e-mail, password, nickname, gender, date of birth, city and an optional promo code
 * taken from PromocodeActivity. On success the server's message is shown and its OK button opens
 * the sign-in screen.
 */
public class SignUpActivity extends FragmentActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AsyncTaskListener, CustomButtonListener, AlertListener {

	private static final String LOG_TAG = SignUpActivity.class.getSimpleName();

	/** Request code for PromocodeActivity. */
	private static final int REQUEST_PROMOCODE = 207;
	/** Alert type of the success message; its OK button opens the sign-in screen. */
	private static final int ALERT_SIGNUP_DONE = 1;

	ImageButton btnDrawer, btnRight;
	GILL_SANS_REGULAR_TextView textActionbarTitle, textGender, textPromoCodeSignUp, btnSignUp;
	GILL_SANS_REGULAR_EditText editTextEmail, editTextPassword, editTextNickName, editTextDob, editTextCity;
	RadioGroup radioGroupGender;

	private JSONParser mJsonParser = null;
	private Exception mException = null;

	/**
	 * Empty until a radio button is checked; checkFillForm refuses to submit while it is empty.
	 */
	private String strGender = "";
	/**
	 * Sent as "referral_code"; stays empty unless PromocodeActivity returns an applied code.
	 */
	private String strPromoCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the form first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().getAttributes().windowAnimations = R.style.MOVE;
		setContentView(R.layout.activity_signup);
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");

		initialization();
	}

	private void initialization() {
		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
		btnRight = (ImageButton) findViewById(R.id.btnRight);

		editTextEmail = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextEmailSignUp);
		editTextPassword = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextPasswordSignUp);
		editTextNickName = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextNickNameSignUp);
		editTextDob = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextDobSignUp);
		editTextCity = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextCitySignUp);

		radioGroupGender = (RadioGroup) findViewById(R.id.radioGroupGenderSignUp);
		textGender = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textGenderSignUp);
		textPromoCodeSignUp = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textPromoCodeSignUp);
		btnSignUp = (GILL_SANS_REGULAR_TextView) findViewById(R.id.btnSignUp);

		btnRight.setVisibility(View.INVISIBLE);
		textActionbarTitle.setText(getString(R.string.title_sign_up));

		btnDrawer.setOnClickListener(this);
		// A tap on the date field opens the picker through onClick.
		editTextDob.setOnClickListener(this);
		textPromoCodeSignUp.setOnClickListener(this);
		btnSignUp.setOnClickListener(this);
		radioGroupGender.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editTextDobSignUp:
			// Same picker and age rule as the edit-profile screen; the date comes back in onDateSet.
			DatePickerFragment datePickerFragment = new DatePickerFragment(2, true);
			datePickerFragment.setDateListener(this);
			datePickerFragment.show(getSupportFragmentManager(), "");
			break;
		case R.id.textPromoCodeSignUp:
			Intent intentPromo = new Intent(SignUpActivity.this, PromocodeActivity.class);
			// The result arrives in onActivityResult under this request code; results under other
			// codes are ignored there.
			startActivityForResult(intentPromo, REQUEST_PROMOCODE);
			break;
		case R.id.btnSignUp:
			checkFillForm();
			break;
		case R.id.btnDrawer:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Called for each change of the checked button, so the label and the code follow the last
	 * choice.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Gender codes sent to the server: "2" is male, "1" is female.
		switch (checkedId) {
		case R.id.radioMaleSignUp:
			textGender.setText(getString(R.string.male));
			strGender = "2";
			break;
		case R.id.radioFemaleSignUp:
			textGender.setText(getString(R.string.female));
			strGender = "1";
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: any blank field, then a missing
	 * gender, then an invalid e-mail, and only then the network check. For example, a complete
	 * form with no gender chosen shows only the gender toast, even if the e-mail is malformed.
	 */
	private void checkFillForm() {
		if (editTextEmail.getText().toString().trim().isEmpty()
				|| editTextPassword.getText().toString().trim().isEmpty()
				|| editTextNickName.getText().toString().trim().isEmpty()
				|| editTextDob.getText().toString().trim().isEmpty()
				|| editTextCity.getText().toString().trim().isEmpty()) {

			AppUtility.showToast(SignUpActivity.this, getString(R.string.enterAllDetail));

		} else if (strGender == null || strGender.equals("")) {

			AppUtility.showToast(SignUpActivity.this, getString(R.string.msgEnterGenter));

		} else if (!ValidationUtil.isValidEmailId(editTextEmail.getText().toString().trim())) {

			AppUtility.showToast(SignUpActivity.this, getString(R.string.msgValidEmail));

		} else {
			if (AppUtility.isNetworkAvailable(this)) {
				new DoWork(SignUpActivity.this, "", "", true).execute();
			} else {
				AppUtility.ShowAlertDialog(SignUpActivity.this, getString(R.string.app_name),
						getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
			}
		}
	}

	@Override
	public void onButtonClick(int which, String type, View view) {
	}

	@Override
	public void onDateSet(int year, int monthOfYear, int dayOfMonth, int calendarType) {
		// The picked date must give an age of at least 13 by AppUtility.getAge; otherwise the
		// field is left unchanged and a toast is shown. For example, 5 January 2000 arrives as
		// (2000, 0, 5) and is written as 2000-01-05.
		if (AppUtility.getAge(year, monthOfYear, dayOfMonth) >= 13) {
			// monthOfYear is zero-based; the server takes yyyy-MM-dd.
			editTextDob.setText(String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
		} else {
			AppUtility.showToast(SignUpActivity.this, "Please enter age more than 13 year");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling PromocodeActivity, or returning without data, leaves the current code and
		// label unchanged.
		if (requestCode == REQUEST_PROMOCODE && resultCode == RESULT_OK && data != null) {
			// "isapplied" is "2" when the user skipped: the typed code was not applied.
			if ("2".equals(data.getStringExtra("isapplied"))) {
				strPromoCode = "";
				textPromoCodeSignUp.setText(getString(R.string.hint_promo_code_signup));
			} else {
				// The applied code is shown in the promo field so the user sees which code will be
				// sent.
				strPromoCode = data.getStringExtra("promocode");
				textPromoCodeSignUp.setText(strPromoCode);
			}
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
		if (mException == null) {
			// There are three outcomes. Success shows the server message with ALERT_SIGNUP_DONE, a
			// refusal with a message shows that message, and a refusal with an empty message falls
			// back to the generic error alert, the same one shown for an exception.
			if (DataConstant.isServerResponse) {
				DataConstant.isServerResponse = false;
				// OK on this alert opens the sign-in screen (PositiveButtonPressed).
				AppUtility.setAlertListener(SignUpActivity.this);
				AppUtility.ShowAlertDialog(SignUpActivity.this, getString(R.string.app_name),
						DataConstant.MSG_SERVER, getString(R.string.label_ok), "", false, false, ALERT_SIGNUP_DONE);
			} else if (!DataConstant.MSG_SERVER.equals("")) {
				AppUtility.ShowAlertDialog(SignUpActivity.this, getString(R.string.label_alert),
						DataConstant.MSG_SERVER, getString(R.string.label_ok), "", false, false, 0);
			} else {
				AppUtility.ShowAlertDialog(SignUpActivity.this, getString(R.string.txt_alert),
						getString(R.string.alert_exception), getString(R.string.label_ok), "", false, false, 0);
			}
		} else {
			AppUtility.ShowAlertDialog(SignUpActivity.this, getString(R.string.txt_alert),
					getString(R.string.alert_exception), getString(R.string.label_ok), "", false, false, 0);
		}
	}

	@Override
	public void doInBackground(ProgressDialog dialog) {
		// Clearing both first keeps an earlier attempt's failure or message from being shown for
		// this one.
		mException = null;
		DataConstant.MSG_SERVER = "";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", "YOUR_APP_TOKEN"));
		params.add(new BasicNameValuePair("user_email", editTextEmail.getText().toString().trim()));
		params.add(new BasicNameValuePair("user_password", editTextPassword.getText().toString().trim()));
		params.add(new BasicNameValuePair("user_fullname", editTextNickName.getText().toString().trim()));
		params.add(new BasicNameValuePair("user_gender", strGender));
		params.add(new BasicNameValuePair("user_dob", editTextDob.getText().toString().trim()));
		params.add(new BasicNameValuePair("user_city", editTextCity.getText().toString().trim()));
		params.add(new BasicNameValuePair("referral_code", strPromoCode));
		// The device token and coordinates come from stored preferences, not from the form, so
		// they are whatever was last saved there.
		params.add(new BasicNameValuePair("device_token", AppPreferences.getInstance().getDeviceToken()));
		params.add(new BasicNameValuePair("user_lat", AppPreferences.getInstance().getLatitude()));
		params.add(new BasicNameValuePair("user_long", AppPreferences.getInstance().getLongitude()));

		try {
			JSONObject json = mJsonParser.makeHttpRequest("https://www.api-server.example/user-signup", "POST", params);
			Log.e("response", json.toString());
			// opt(...).toString() matches both JSON true and the string "true"; a missing
			// "response" or "message" key throws inside the try and is reported as mException.
			if (json.opt("response").toString().equals("true")) {
				DataConstant.MSG_SERVER = json.opt("message").toString();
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

	@Override
	public void onProgressUpdate() {
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void PositiveButtonPressed(int type, String msg) {
		// Only the success alert type acts; alerts shown with type 0 fall to default and do
		// nothing here.
		switch (type) {
		case ALERT_SIGNUP_DONE:
			Intent intent = new Intent(SignUpActivity.this, SignInActivity.class);
			startActivity(intent);
			// Finishing removes the sign-up form from the back stack, so Back from the sign-in
			// screen does not return to it.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void NegativeButtonPressed(int type, String msg) {
	}

	@Override
	public void Alert_TryAgain(int type) {
	}
}
