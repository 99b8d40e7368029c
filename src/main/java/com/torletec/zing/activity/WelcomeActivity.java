/*
 * Runs the app's welcome screen: it fades in the logo, the welcome layout and the sign-in button
 * one after another, and opens the sign-in or sign-up screens on a tap. On first use it also
 * starts the location service when no coordinates are stored, and registers for a GCM push token
 * when no device token is stored. The Facebook button clicks a hidden LoginButton. A successful
 * login makes a Graph "me" request whose fields fill the profile fields, and the activity is then
 * handed to DoWork as its AsyncTaskListener. In the listener callbacks, onPreExecute must create
 * the parser before doInBackground posts the social login and records mException and the static
 * DataConstant flags, which onPostExecute reads to start the chat login and open MainActivity.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.api.account.user.UserLoginTask;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.CustomDialog;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.service.LocationService;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements View.OnClickListener,
		AsyncTaskListener {

	private static final String LOG_TAG = WelcomeActivity.class
			.getSimpleName();
	LinearLayout layoutWelcome;
	GILL_SANS_REGULAR_TextView btnSignIn, textSignUpWelcome;
	CallbackManager callbackManager;
	ImageButton btnLoginFb;
	private LoginButton fbLoginButton;

	ImageView image;
	Animation animFadeinImage, animFadeinLayout, animFadeinSignIn;

	/**
	 * Created lazily, here or in registerInBackground; regid holds either the stored GCM id or the
	 * one just returned by gcm.register.
	 */
	private GoogleCloudMessaging gcm = null;
	private String regid = null;
	private Context mContext = null;

	private JSONParser mJsonParser = null;
	/**
	 * Set only by doInBackground when the social-login request or response parsing throws;
	 * onPostExecute checks it first, so any exception overrides the server flags.
	 */
	private Exception mException = null;
	/**
	 * Filled by RequestNewData from the Graph response and passed by doInBackground to the
	 * backend; Val_Gender is "2" for male, "1" for female, and keeps its previous value for any
	 * other gender.
	 */
	private String Profile_Pic = "", ID = "", Email = "", Gender = "",
			Val_Gender = "", Name = "";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Keys inside the GCM preferences file returned by getGCMPreferences.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_REG_ID = "registration_id";
	
	/**
	 * The three listeners form a chain: the end of the image fade-in starts the layout fade-in,
	 * whose end starts the sign-in fade-in. Each view is made visible only when its own animation
	 * starts.
	 */
	Animation.AnimationListener imageFadeinListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			image.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			layoutWelcome.startAnimation(animFadeinLayout);
		}
	};
	Animation.AnimationListener layoutFadeinListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			layoutWelcome.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			btnSignIn.startAnimation(animFadeinSignIn);
		}
	};
	Animation.AnimationListener signInFadeinListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			btnSignIn.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window animation style is set before setContentView.
		getWindow().getAttributes().windowAnimations = R.style.MOVE;
		// The SDK is initialised and callbackManager created before the layout holding the
		// LoginButton is inflated and before initialization registers the callback on that button.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		mContext = this.getApplicationContext();

		// The service starts only when both stored coordinates are empty strings; if just one of
		// them is empty, it is not started.
		if (AppPreferences.getInstance().getLatitude().equals("") &&
				AppPreferences.getInstance().getLongitude().equals("")) {
			Intent intent = new Intent(this, LocationService.class);
			startService(intent);
		}

		setContentView(R.layout.activity_welcome);

		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");

		initialization();
	}

	private void initialization() {
		image = (ImageView) findViewById(R.id.image);
		layoutWelcome = (LinearLayout) findViewById(R.id.layoutWelcome);
		btnSignIn = (GILL_SANS_REGULAR_TextView) findViewById(R.id.btnSignIn);
		textSignUpWelcome = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textSignUpWelcome);
		fbLoginButton = (LoginButton) findViewById(R.id.loginButton);
		btnLoginFb = (ImageButton) findViewById(R.id.btnLoginFb);

		// Three separate Animation objects are loaded from the same resource because each carries
		// its own listener; one shared instance could hold only one listener.
		animFadeinImage = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);
		animFadeinLayout = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);
		animFadeinSignIn = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);

		animFadeinImage.setAnimationListener(imageFadeinListener);
		animFadeinLayout.setAnimationListener(layoutFadeinListener);
		animFadeinSignIn.setAnimationListener(signInFadeinListener);

		image.startAnimation(animFadeinImage);

		// checkPlayServices may show an error dialog or finish the activity and return false;
		// registration is attempted only when it returns true and no device token is stored yet.
		if (checkPlayServices() &&
				AppPreferences.getInstance().getDeviceToken()
				.equals("")) {

			gcm = GoogleCloudMessaging.getInstance(WelcomeActivity.this);

			// Empty when no id is saved or when the saved app version differs from the current
			// versionCode.
			regid = getRegistrationId(mContext);

			System.out.println("REG IDDDDDDDDDDDDD  = " + AppPreferences
					.getInstance().getDeviceToken());

			// Registration runs only for an empty stored id. When a stored id exists, this branch
			// just logs, and AppPreferences' device token is left as it is.
			if (regid.isEmpty()) {

				if (AppPreferences.getInstance().getDeviceToken()
						.equals("")) {
					registerInBackground();
				}

			} else {
				Log.d("gcm", "No valid Google Play Services APK found.");
			}
		}

		fbLoginButton.setReadPermissions("public_profile", "email",
				"user_birthday", "user_hometown");
		fbLoginButton
				.registerCallback(callbackManager,
						new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {

								// The profile request needs a current access token, so nothing
								// happens if the SDK reports none.
								if (AccessToken.getCurrentAccessToken() != null) {
									RequestNewData(loginResult);
								}
							}

							@Override
							public void onCancel() {

								System.out.println("Facebook Login failed!!");
							}

							@Override
							public void onError(FacebookException e) {

								Toast.makeText(WelcomeActivity.this,
										"Facebook Login failed!",
										Toast.LENGTH_LONG).show();
								System.out.println("Facebook Login failed!!");
							}
						});

		btnSignIn.setOnClickListener(this);
		textSignUpWelcome.setOnClickListener(this);
		btnLoginFb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSignIn:
			Intent intent = new Intent(WelcomeActivity.this,
					SignInActivity.class);
			startActivity(intent);
			break;

		case R.id.textSignUpWelcome:
			Intent intentSignUp = new Intent(WelcomeActivity.this,
					SignUpActivity.class);
			startActivity(intentSignUp);
			break;

		// Facebook login is offered only when the network is up and latitude, longitude and device
		// token are all stored; otherwise a generic alert appears. performClick starts the SDK
		// flow, whose result returns through onActivityResult.
		case R.id.btnLoginFb:

			if (AppUtility.isNetworkAvailable(WelcomeActivity.this)) {
				
				if (!AppPreferences.getInstance().getLatitude().equals("") && 
						!AppPreferences.getInstance().getLongitude().equals("") &&
						!AppPreferences.getInstance().getDeviceToken().equals("")) {
					fbLoginButton.performClick();
				} else {
					AppUtility.ShowAlertDialog(WelcomeActivity.this,
							getString(R.string.app_name),
							getString(R.string.alert_exception),
							getString(R.string.label_ok), "", false, false, 0);
				}

			} else {
				AppUtility.ShowAlertDialog(WelcomeActivity.this,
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Asks the Graph API for the logged-in user's profile; the callback runs once the request
	 * completes. A null object means the request failed, and it returns without any message.
	 */
	public void RequestNewData(LoginResult loginResult) {

		GraphRequest request = GraphRequest.newMeRequest(
				loginResult.getAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject object,
											GraphResponse response) {

						System.out.println("facebook response " + object);
						if (object == null) { // the request failed
							return;
						}

						try {

							ID = object.getString("id");
							// Missing email, name or gender become empty strings rather than
							// throwing; only "id" is required, and its absence throws
							// JSONException, which is printed.
							Email = object.has("email") ? object
									.getString("email") : "";
							// The picture URL is derived from the id alone, not from the "picture"
							// field that was requested.
							Profile_Pic = "http://graph.facebook.com/" + ID
									+ "/picture?type=large";
							Name = object.has("name") ? object
									.getString("name") : "";
							Gender = (object.has("gender") ? object
									.getString("gender") : "");
							// Example: "Male" matches ignoring case and gives "2", and "female"
							// gives "1". An empty or other gender leaves Val_Gender at its
							// previous value, "" on first use.
							if (Gender.equalsIgnoreCase("male")) {
								Val_Gender = "2";
							} else if (Gender.equalsIgnoreCase("female")) {
								Val_Gender = "1";
							}

							if (AppUtility.isNetworkAvailable(WelcomeActivity.this)) {

								// The activity itself is the listener, so the request runs in
								// doInBackground below and its outcome is handled in
								// onPostExecute.
								new DoWork(WelcomeActivity.this, "", "", true).execute();
							} else {
								AppUtility.ShowAlertDialog(
										WelcomeActivity.this,
										getString(R.string.label_alert),
										getString(R.string.network_not_available),
										getString(R.string.label_ok), "",
										false, false, 0);
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}
				});

		Bundle parameters = new Bundle();
		// More fields are requested than are read; the callback uses only id, email, name and
		// gender.
		parameters
				.putString("fields",
						"id,name,first_name,last_name,email,gender,picture, birthday,link");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {

		// Returns true only for SUCCESS. For a recoverable error it shows Play Services' own
		// dialog, and otherwise it finishes the activity; both cases return false.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode,
						WelcomeActivity.this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {

				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		// Example: an id saved under versionCode 5 is returned only while the app is still at 5.
		// After an update to 6, the method returns "", so a new registration is made. A missing
		// version reads as Integer.MIN_VALUE and also counts as a mismatch.
		final SharedPreferences prefs = getGCMPreferences(context);

		String registrationId = prefs.getString(PROPERTY_REG_ID, "");

		if (registrationId.isEmpty()) {
			Log.d("gcm", "Registration ID not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.d("gcm", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The preferences file is named after SplashActivity's simple name, so it is the same file
		// used by any code that opens that name.
		return getSharedPreferences(SplashActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			// The running package's versionCode. A NameNotFoundException is rethrown unchecked, so
			// callers never see a checked exception.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID in the application's shared preferences.
	 */
	private void registerInBackground() {
		// gcm.register blocks, so it runs on a background thread. On success the id is written to
		// the GCM preferences and also set as the AppPreferences device token, which the Facebook
		// button checks. An IOException leaves both unchanged.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging
								.getInstance(WelcomeActivity.this.mContext);
					}
					regid = gcm.register(DataConstant.GCM_PROJECT_NUMBER);
					Log.d("gcm", "Current Device's Registration ID is: "
							+ regid);

					// Persist the regID - no need to register again.
					if (regid != null) {
						SharedPreferences prefs = getGCMPreferences(WelcomeActivity.this.mContext);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(PROPERTY_REG_ID, regid);
						// commit writes synchronously, which is acceptable here because this runs
						// off the UI thread.
						editor.commit();

						AppPreferences.getInstance()
								.setDeviceToken(regid);
					}
				} catch (IOException ex) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {

			}

		}.execute(null, null, null);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook callback registered on the LoginButton fires only if the login activity's
		// result is forwarded to callbackManager.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPreExecute(String title, String msg, boolean shown) {
		// The parser is created once and reused; doInBackground calls it without a null check, so
		// this callback must run first.
		if (mJsonParser == null) {
			mJsonParser = new JSONParser();
		}
	}

	/**
	 * Chooses the outcome from state left by doInBackground: no exception with a true server flag
	 * starts the chat login. A false flag shows the server message, or a generic alert when it is
	 * empty. An exception shows the generic alert. Every failure path logs out of Facebook so the
	 * next tap starts a fresh login.
	 */
	@Override
	public void onPostExecute() {
		if (mException == null) {
			if (DataConstant.isServerResponse) {
				// The flag is static and shared, so it is reset at once; otherwise a later run
				// could act on a stale true.
				DataConstant.isServerResponse = false;
				final CustomDialog customDialog = new CustomDialog(WelcomeActivity.this);
				customDialog.setCancelable(false);
				customDialog.show();

				UserLoginTask.TaskListener listener = new UserLoginTask.TaskListener() {
					@Override
					public void onSuccess(
							RegistrationResponse registrationResponse,
							Context context) {

						// On success the user is marked logged in as type 1, the Facebook session
						// is closed, and MainActivity starts as a new task with the old one
						// cleared, so Back cannot return here.
						customDialog.dismiss();
						AppPreferences.getInstance().setUserLoggedIn(true);
						AppPreferences.getInstance().setUserType(1);
						LoginManager.getInstance().logOut();
						Intent intentLogin = new Intent(WelcomeActivity.this,
								MainActivity.class);
						intentLogin
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intentLogin);
						finish();
					}

					@Override
					public void onFailure(
							RegistrationResponse registrationResponse,
							Exception exception) {

						customDialog.dismiss();
						AppUtility.ShowAlertDialog(WelcomeActivity.this,
								getString(R.string.txt_alert),
								getString(R.string.alert_exception),
								getString(R.string.label_ok), "", false,
								false, 0);
					}
				};

				System.out.println("Full Name -------  "
						+ AppPreferences.getInstance().getUserFullName());

				User user = new User();
				user.setUserId(AppPreferences.getInstance().getUserId());
				user.setDisplayName(AppPreferences.getInstance().getUserFullName());
				user.setEmail(AppPreferences.getInstance().getUserEmail());
				// The current Facebook access token is used as the chat password; it is read now,
				// before the success path logs out of Facebook.
				user.setPassword(AccessToken.getCurrentAccessToken().getToken());
				user.setImageLink(AppPreferences.getInstance().getUserProfilePic());
				new UserLoginTask(user, listener, WelcomeActivity.this)
						.execute((Void) null);

			} else if (!DataConstant.MSG_SERVER.equals("")) {
				LoginManager.getInstance().logOut();
				AppUtility.ShowAlertDialog(WelcomeActivity.this,
						getString(R.string.label_alert), DataConstant.MSG_SERVER,
						getString(R.string.label_ok), "", false, false, 0);
			} else {
				LoginManager.getInstance().logOut();
				AppUtility.ShowAlertDialog(WelcomeActivity.this,
						getString(R.string.label_alert),
						getString(R.string.alert_exception),
						getString(R.string.label_ok), "", false, false, 0);
			}

		} else {
			LoginManager.getInstance().logOut();
			AppUtility.ShowAlertDialog(WelcomeActivity.this,
					getString(R.string.label_alert),
					getString(R.string.alert_exception),
					getString(R.string.label_ok), "", false, false, 0);
		}
	}

	@Override
	public void onProgressUpdate() {
	}

	@Override
	public void onCancelled() {

	}

	JSONObject json = null;

	@Override
	public void doInBackground(ProgressDialog pDialog) {
		// Both values are cleared before each request so an earlier run's exception or server
		// message cannot carry into this result.
		mException = null;
		DataConstant.MSG_SERVER = "";

		List<NameValuePair> params = DataConstant.getSocialLoginParameter(Email,
				ID, Profile_Pic, Name, Val_Gender);

		try {
			JSONObject json = mJsonParser.makeHttpRequest(
					"https://www.backend.example/user-social-login", "POST", params);
			Log.e("response", json.toString());

			// The backend signals success with a "response" value whose string form is "true". If
			// the key is absent, opt returns null and toString throws, which ends up in
			// mException.
			if (json.opt("response").toString()
					.equals("true")) {

				AppPreferences.getInstance().setUserId(
						json.getString("user_id"));
				AppPreferences.getInstance().setUserFullName(
						json.getString("user_fullname"));
				AppPreferences.getInstance().setUserEmail(
						json.getString("user_email"));
				AppPreferences.getInstance().setUserAge(
						json.getString("user_age"));

				AppPreferences.getInstance().setUserGender(
						json.getString("user_gender"));
				AppPreferences.getInstance().setUserCountry(
						json.getString("user_country"));
				AppPreferences.getInstance().setUserLatitude(
						json.getString("user_lat"));
				AppPreferences.getInstance().setUserLongitude(
						json.getString("user_long"));
				AppPreferences.getInstance().setReferalCode(json.getString("referral_code"));
				
				// Example: "0" means not VIP; "1", or any other string, marks the user as VIP.
				AppPreferences.getInstance().setUserIsVip(!json.getString("is_vip").equals("0"));
				
				// Only the first picture is stored. An empty array throws, and since the flag is
				// set last, fields stored before the failure stay saved while the run is treated
				// as failed.
				JSONArray jsonArrayPic = json
						.getJSONArray("user_profile_pic");

				AppPreferences.getInstance().setUserProfiilePic(
						jsonArrayPic.getJSONObject(0).getString("pic_url"));
				DataConstant.isServerResponse = true;

			} else {
				// This server message is shown by onPostExecute in its alert; an empty message
				// falls back to the generic one there.
				DataConstant.MSG_SERVER = json.opt("message").toString();
				DataConstant.isServerResponse = false;
			}
		} catch (Exception e) {
			// Any failure, whether network, parsing, or a missing key, is recorded here and shown
			// as the generic alert in onPostExecute.
			mException = e;
			System.out.println("Exception Got  " + mException);
		}
	}
}
