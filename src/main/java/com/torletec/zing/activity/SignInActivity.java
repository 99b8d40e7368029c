/*
 * Runs the sign-in screen: it checks the email and password fields, makes sure a push device token
 * exists, and then starts a DoWork task with this activity as its AsyncTaskListener. If the stored
 * token is empty, RegisterGCM registers with Google Cloud Messaging first and starts DoWork only
 * once a token is saved. doInBackground posts the credentials and copies the returned profile into
 * AppPreferences. onPostExecute reads the outcome from the static DataConstant.isServerResponse
 * and MSG_SERVER fields and from mException, then logs the same user into the mobicomkit chat
 * service before opening MainActivity.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.api.account.user.UserLoginTask;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.CustomDialog;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_EditText;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.customwidget.ProgressDialogMaterial;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;
import com.torletec.zing.util.ValidationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SignInActivity extends Activity implements View.OnClickListener,
		AsyncTaskListener {

	private static final String LOG_TAG = SignInActivity.class.getSimpleName();

	ImageButton btnDrawer;
	GILL_SANS_REGULAR_TextView textActionbarTitle, textForgotPasswordLogin,
			btnSignInLogin;
	GILL_SANS_REGULAR_EditText editTextEmailLogin, editTextPasswordLogin;

	/*********************** Google cloud Messaging Class Variable **********************/

	public static final String PROPERTY_REG_ID = "registration_id";

	/*********************** Google cloud Messaging Class Instance **********************/
	
	Context mContext;
	
	/**
	 * Created lazily on the first RegisterGCM run and then reused, so later sign-in attempts do
	 * not fetch the instance again.
	 */
	private GoogleCloudMessaging gcm = null;
	private JSONParser mJsonParser = null;
	/**
	 * Written by doInBackground and read by onPostExecute; null means the request and all the JSON
	 * reads finished without throwing.
	 */
	private Exception mException = null;
	
	/**
	 * Holds the last id returned by gcm.register; it is saved to preferences only when it is not
	 * null.
	 */
	private String regid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, until the user taps a field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().getAttributes().windowAnimations = R.style.MOVE;
		setContentView(R.layout.activity_signin);

		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");

		initialization();
	}

	private void initialization() {

		textForgotPasswordLogin = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textForgotPasswordLogin);
		btnSignInLogin = (GILL_SANS_REGULAR_TextView) findViewById(R.id.btnSignInLogin);

		editTextPasswordLogin = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextPasswordLogin);
		editTextEmailLogin = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextEmailLogin);

		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);

		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);

		textActionbarTitle.setText(getString(R.string.login));

		btnDrawer.setOnClickListener(this);
		btnSignInLogin.setOnClickListener(this);
		textForgotPasswordLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnSignInLogin:
			checkFillForm();
			break;
		case R.id.textForgotPasswordLogin:
			Intent intent = new Intent(this, ForgotPasswordActivity.class);
			startActivity(intent);
			break;

		case R.id.btnDrawer:
			onBackPressed();
			break;

		default:
			break;
		}

	}
	
	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}
	
	private void checkFillForm() {

		if (!editTextEmailLogin.getText().toString().trim().equals("")) {
			if (!editTextPasswordLogin.getText().toString().trim().equals("")) {

				if (ValidationUtil.isValidEmailId(editTextEmailLogin.getText()
						.toString().trim())) {

					if (AppUtility
							.isNetworkAvailable(SignInActivity.this)) { // if
																			// network
																			// is
																			// available

						if (!AppPreferences.getInstance().getDeviceToken().equals("")) {
							// A token already exists, so the login request can start at once
							// through the AsyncTaskListener callbacks below.
							new DoWork(SignInActivity.this, "", "", true)
									.execute();
						} else {
							// No token yet; RegisterGCM stores one and then starts the same DoWork
							// itself from its onPostExecute.
							new RegisterGCM().execute();
						}

					} else { AppUtility.ShowAlertDialog(SignInActivity.this,
							getString(R.string.app_name),
							getString(R.string.network_not_available),
							getString(R.string.label_ok), "", false, false, 0);
					}

					
				}else {
					editTextEmailLogin.setError(getString(R.string.msgValidEmail));
				}
			} else {
				editTextPasswordLogin.setError(getString(R.string.enter_password));
			}
		} else {
			editTextEmailLogin.setError(getString(R.string.enter_email));

		}
	}
	
	/**
	 * Opens the private preference file named after SplashActivity, so a token written here can be
	 * read by code that uses that same file name.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences(SplashActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}
	

	@Override
	public void onPreExecute(String title, String msg, boolean shown) {

		// doInBackground calls mJsonParser without a null check, so the parser has to be created
		// here before the request runs; it is then reused on retries.
		if (mJsonParser == null) {
			mJsonParser = new JSONParser();
		}

	}

	@Override
	public void onPostExecute() {
		// There are three outcomes: a successful response leads to the chat login, a false
		// response shows the server's message or a generic alert, and a thrown exception shows the
		// generic alert.
		if (mException == null) { // if Exception is null
			if (DataConstant.isServerResponse) { // if Response code is true

				// The flag is static and shared with other screens, so it is reset right away and
				// the next request starts from false.
				DataConstant.isServerResponse = false;

				// The dialog cannot be cancelled, so the user cannot act while UserLoginTask is
				// running; both listener callbacks dismiss it.
				final CustomDialog customDialog = new CustomDialog(
						SignInActivity.this);
				customDialog.setCancelable(false);
				customDialog.show();
				
				UserLoginTask.TaskListener taskListener = new UserLoginTask.TaskListener() {
					@Override
					public void onSuccess(RegistrationResponse registrationResponse, final Context context) {
						customDialog.dismiss();
						AppPreferences.getInstance().setUserLoggedIn(true);
						AppPreferences.getInstance().setUserType(0);
						Intent in_Login = new Intent(SignInActivity.this,
								MainActivity.class);
						startActivity(in_Login);
						// finishAffinity closes every activity in this task below MainActivity, so
						// pressing back from MainActivity does not return to sign-in.
						ActivityCompat.finishAffinity(SignInActivity.this);
						finish();
					}

					@Override
					public void onFailure(RegistrationResponse registrationResponse, Exception e) {
						customDialog.dismiss();
						AppUtility.ShowAlertDialog(SignInActivity.this,
								getString(R.string.txt_alert),
								getString(R.string.alert_exception),
								getString(R.string.label_ok), "", false,
								false, 0);
					}
				};
				
				// The chat user is built from the values doInBackground has just stored in
				// AppPreferences. The password comes from the field because the login response
				// does not save it.
				User user = new User();
				user.setUserId(AppPreferences.getInstance().getUserId());
				user.setDisplayName(AppPreferences.getInstance().getUserFullName());
				user.setEmail(AppPreferences.getInstance().getUserEmail());
				user.setPassword(editTextPasswordLogin.getText().toString().trim());
				user.setImageLink(AppPreferences.getInstance().getUserProfilePic());
				new UserLoginTask(user, taskListener, SignInActivity.this).execute((Void)null);

			} else {
				// A false response with a non-empty server message shows that message; otherwise
				// the generic exception alert appears.
				if (!DataConstant.MSG_SERVER.equals("")) { // if Server sent
															// a message
					AppUtility.ShowAlertDialog(SignInActivity.this,
							getString(R.string.label_alert),
							DataConstant.MSG_SERVER,
							getString(R.string.label_ok), "", false, false, 0);
				} else {
					AppUtility.ShowAlertDialog(SignInActivity.this,
							getString(R.string.txt_alert),
							getString(R.string.alert_exception),
							getString(R.string.label_ok), "", false, false, 0);
				}

			}
		} else { // else Exception
			AppUtility.ShowAlertDialog(SignInActivity.this,
					getString(R.string.txt_alert),
					getString(R.string.alert_exception),
					getString(R.string.label_ok), "", false, false, 0);
		}

	}

	@Override
	public void onProgressUpdate() {

	}

	@Override
	public void doInBackground(ProgressDialog dialog) {
		// Both values are cleared first so that an error or message from an earlier attempt cannot
		// reach this run's onPostExecute.
		mException = null;
		DataConstant.MSG_SERVER = "";

		
		
		List<NameValuePair> params = DataConstant.getUserLoginParameter(editTextEmailLogin.getText().toString().trim(), editTextPasswordLogin.getText().toString().trim());
		try {
			String URL = "https://www.api-server.example/user-login";
			JSONObject json = mJsonParser.makeHttpRequest(URL, "POST", params);

			Log.e("response", json.toString());
			// If the "response" key is missing, opt returns null and toString throws; the catch
			// below then treats that as an exception, not as a false response.
			if (json.opt("response").toString().equals("true")) {

			
					
				  // Each getString throws JSONException when its key is missing. Fields written
				  // before the failing key stay in AppPreferences, while isServerResponse is not
				  // set to true.
				  AppPreferences.getInstance().setUserId(json.getString("user_id"));
				  AppPreferences.getInstance().setUserFullName(json.getString("user_fullname"));
				  AppPreferences.getInstance().setUserEmail(json.getString("user_email"));
				  AppPreferences.getInstance().setUserAge(json.getString("user_age"));
				  AppPreferences.getInstance().setUserGender(json.getString("user_gender"));
				  AppPreferences.getInstance().setUserCity(json.getString("user_city"));
				  AppPreferences.getInstance().setReferalCode(json.getString("referral_code"));
				  AppPreferences.getInstance().setTotalCoins(json.getString("my_coins"));
				  AppPreferences.getInstance().setUserLatitude(json.getString("user_lat"));
				  AppPreferences.getInstance().setUserLongitude(json.getString("user_long"));
				  AppPreferences.getInstance().setUserLanguages(json.getString("languages"));
				  
				  // Any is_vip value other than the string "0" counts as VIP; for example "1"
				  // gives true and "0" gives false.
				  AppPreferences.getInstance().setUserIsVip(!(json.getString("is_vip").equals("0"))?true:false);
				  
				  JSONArray jsonArrayUserPics = json.getJSONArray("user_profile_pic");
				  
				  if (jsonArrayUserPics != null && jsonArrayUserPics.length() > 0) {
						
					  ArrayList<String> arayList_Images = new ArrayList<String>();
						// The first entry also becomes the single profile picture, and every
						// pic_url is kept in response order. For example, two entries give the
						// first URL as the profile picture and a list of both URLs.
						for (int j = 0; j < jsonArrayUserPics.length(); j++) {
							JSONObject jsonObjectpics = jsonArrayUserPics.getJSONObject(j);
							if (j==0) {
								
								AppPreferences.getInstance().setUserProfiilePic(jsonObjectpics.getString("pic_url").toString().trim());
							}
							arayList_Images.add(jsonObjectpics.getString("pic_url").toString().trim());

							
							
						}

						AppPreferences.getInstance().setUserProfilePics(arayList_Images);
				  }
				
				
				DataConstant.isServerResponse = true;
			} else { // if status is false
				// The server's failure message is passed to onPostExecute through this static
				// field.
				DataConstant.MSG_SERVER = json.opt("message").toString();
				DataConstant.isServerResponse = false;
			}

		} catch (Exception e) { // Catch Exception
			// Any failure, whether network, parsing or a missing key, is kept here so that
			// onPostExecute shows the generic alert.
			mException = e;
		}

	}

	@Override
	public void onCancelled() {

	}
	
	/**
	 * Registers the device for push messages, saves the id both in the SplashActivity-named
	 * preferences and as the AppPreferences device token, and then resumes the login flow.
	 */
	public class RegisterGCM extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialogMaterial mProgressDialog = null;

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging
							.getInstance(getApplicationContext());
				}
				// register blocks until the service answers and throws IOException on failure; in
				// that case regid keeps its earlier value and nothing new is saved.
				regid = gcm.register(DataConstant.GCM_PROJECT_NUMBER);
				Log.d("gcm", "Current Device registered with GCM");

				if (regid != null) {
					final SharedPreferences prefs = getGCMPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(PROPERTY_REG_ID, regid);
					editor.commit();
					AppPreferences.getInstance().setDeviceToken(regid);
				}

			} catch (IOException ex) {
				// Registration failed; the device token stays empty.
			}

			// The Boolean result is not read; onPostExecute decides what to do from the stored
			// device token instead.
			return null;
		}

		@Override
		protected void onPreExecute() {

			// The progress indicator is shown before registration starts, and onPostExecute
			// handles closing it.
			mProgressDialog = new ProgressDialogMaterial(SignInActivity.this);

			mProgressDialog.run();

			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!mProgressDialog.isAlive()) {
				mProgressDialog.ClosePD();
			}

			// An empty token after registration means registration did not store an id, so the
			// user gets a toast instead of the login request.
			if (!AppPreferences.getInstance().getDeviceToken().equals("")) { // if GCM connection available

				if (AppUtility
						.isNetworkAvailable(SignInActivity.this)) { // if
																		// network
																		// is
																		// available

					new DoWork(SignInActivity.this, "", "", true).execute();

				} else { // else Network is not available
					AppUtility.ShowAlertDialog(SignInActivity.this,
							getString(R.string.app_name),
							getString(R.string.network_not_available),
							getString(R.string.label_ok), "", false, false, 0);
				}

			} else {
				AppUtility
						.showToast(
								SignInActivity.this,
								"Some Network issues occurred, please make sure your internet connection working properly.");
			}

		}

	}

}
