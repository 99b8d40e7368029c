/*
 * Lets a user view and edit a profile: on start it loads the profile from the server and fills a
 * form and a picture slider, and on Done it validates the form and posts the changes. Both
 * requests run through DoWork with this activity as listener. callingFrom is set just before each
 * start and tells doInBackground which request to build and onPostExecute which result to show.
 * doInBackground writes the loaded values into fields that onPostExecute copies into the views,
 * and onPreExecute must run first because it creates the parser.
 */
package com.torletec.zing.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.adapter.SlidingImage_Adapter;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_EditText;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.listner.CustomButtonListener;
import com.torletec.zing.model.UserPicsBean;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;
import com.torletec.zing.util.DatePickerFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EditProfileActivity extends FragmentActivity
		implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		AsyncTaskListener, CustomButtonListener {

	private static final String LOG_TAG = EditProfileActivity.class
			.getSimpleName();

	/**
	 * Created lazily in onPreExecute and reused by every later request from this screen.
	 */
	private JSONParser mJsonParser = null;
	/**
	 * Failure of the last doInBackground run; it is reset at the start of each run and read by
	 * onPostExecute to choose the try-again layout over the form.
	 */
	private Exception mException = null;

	ImageButton btnDrawer, btnRight,btn_refresh,btn_refresh_network;
	static Context context;
	View layout_AlertTryagain, layout_Network;
	/**
	 * 0 selects the profile load and R.id.btnDoneEditProfile selects the update; it must be set
	 * before each DoWork is started, because both background work and result handling switch on
	 * it.
	 */
	private int callingFrom;
	private boolean isVip;
	/**
	 * Gender code sent on update, "2" for male and "1" for female; it stays null until a radio
	 * button is checked, which checkFillForm rejects.
	 */
	private String strGender;

	GILL_SANS_REGULAR_TextView textActionbarTitle, btnDoneEditProfile,
			textGender;

	GILL_SANS_REGULAR_EditText editTextNickName, editTextPassword, editTextDob,
			editTextCity, editTextEthnicity, editTextLanguage, editTextStatus;

	RadioGroup radioGroupGender;
	private RadioButton radioMale, radioFemale;

	private ScrollView layoutScrollView;
	private RelativeLayout layoutTop;

	private ViewPager pager;
	SlidingImage_Adapter adapter_home;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	CirclePageIndicator indicator;
	private int currentPage = 0;
	/**
	 * Size of the URL list at the last load; the auto-swipe wraps currentPage back to 0 when it
	 * reaches this value.
	 */
	private int NUM_PAGES = 0;
	/** Auto-swipes the slider; cancelled when a reload starts a new one and in onDestroy. */
	private Timer swipeTimer;

	/**
	 * Picture beans handed to the photos screen; they are filled in the same order as
	 * arayList_Images, so an index means the same picture in both lists.
	 */
	private ArrayList<UserPicsBean> arrayListImages = new ArrayList<UserPicsBean>();
	/**
	 * URLs shown by the slider; this list is replaced with a new one on each successful load.
	 */
	ArrayList<String> arayList_Images = new ArrayList<String>();

	private String list_token =" ",list_type ="";

	// bind data
	private String strUserId = "";
	/**
	 * Values from the last successful load, written in doInBackground and copied into the form in
	 * onPostExecute; they stay empty if no load has succeeded.
	 */
	private String strUserFullname = "";
	private String strDob = "";
	/**
	 * Replaced by onDateSet with the age computed for a newly picked date, so the update sends an
	 * age that matches the shown date of birth.
	 */
	private String strUserAge = "";
	private String strUserGender = "";
	private String strUserCity = "";
	private String strEthnicity = "";
	private String strLanguages = "";
	/**
	 * Not editable on this screen; the update sends it back as loaded.
	 */
	private String strIntrestedIn = "";
	private String strStatus = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens, even though the form has edit fields.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().getAttributes().windowAnimations = R.style.MOVE;
		setContentView(R.layout.activity_editprofile);
		ZingApplication.showLogs(LOG_TAG,
				"<-------------- started.");
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder_image)
				.showImageOnFail(R.drawable.placeholder_image)
				.showImageForEmptyUri(R.drawable.placeholder_image)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration
				.createDefault(this));
		// Binds the views and starts the first profile load, so it must come after setContentView.
		initialization();
	}

	private void initialization() {
		// The try-again and no-network layouts each carry their own refresh button, so those
		// buttons are looked up inside their layouts.
		layout_AlertTryagain=findViewById(R.id.layout_AlertTryagain);
		btn_refresh=(ImageButton)layout_AlertTryagain.findViewById(R.id.btn_refresh);
		layout_Network=findViewById(R.id.layout_Network);
		btn_refresh_network=(ImageButton)layout_Network.findViewById(R.id.btn_refresh_network);

		// textview
		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);

		// OnClick listiners
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
		btnRight = (ImageButton) findViewById(R.id.btnRight);
		btnDoneEditProfile = (GILL_SANS_REGULAR_TextView) findViewById(R.id.btnDoneEditProfile);

		// textview
		textGender = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textGender);

		// Edittext
		editTextNickName = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextNickName);
		editTextPassword = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextPassword);
		editTextDob = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextDob);
		editTextCity = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextCity);
		editTextEthnicity = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextEthnicity);
		editTextLanguage = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextLanguage);
		editTextStatus = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextStatus);

		radioGroupGender = (RadioGroup) findViewById(R.id.radioGroupGender);

		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);

		layoutTop = (RelativeLayout) findViewById(R.id.layoutTop);
		layoutScrollView = (ScrollView) findViewById(R.id.layoutScrollView);

		// initialize viewpager
		pager = (ViewPager) findViewById(R.id.pager);
		// circular dots
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// radius of the indicator circles
		float density = getResources().getDisplayMetrics().density;
		// Converts a 5 dp radius to pixels; at density 2.0 this gives 10 px.
		indicator.setRadius(5 * density);

		btnRight.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			btnRight.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_pictures));
		} else {
			btnRight.setBackgroundDrawable(getResources().getDrawable(

					R.drawable.ic_pictures));
		}
		textActionbarTitle.setText(getString(R.string.edir_profile));
		btnRight.setOnClickListener(this);
		btnDrawer.setOnClickListener(this);

		// button Initaialization
		btnDoneEditProfile.setOnClickListener(this);
		editTextDob.setOnClickListener(this);

		radioGroupGender.setOnCheckedChangeListener(this);
		// button Initaialization
		btn_refresh.setOnClickListener(this);
		btn_refresh_network.setOnClickListener(this);

        // Starts in load mode; the same network check and no-network fallback are repeated in each
        // refresh path and after the photos screen reports changes.
        callingFrom = 0;
		if (AppUtility.isNetworkAvailable(this)) {
			new DoWork(EditProfileActivity.this, "", "", true).execute();
		} else {
			// Without network, the form and try-again layouts are hidden and only the no-network
			// layout with its refresh button stays visible.
			layoutTop.setVisibility(View.GONE);
			layoutScrollView.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.GONE);
			layout_Network.setVisibility(View.VISIBLE);
			AppUtility.ShowAlertDialog(
					EditProfileActivity.this,
					getString(R.string.app_name),
					getString(R.string.network_not_available),
					getString(R.string.label_ok),
					"", false, false, 0);
		}

	}

	/**
	 * The two refresh buttons repeat the initial load: callingFrom is set back to 0, so the
	 * view-profile request is sent again, also after a failed update.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The date of birth is picked in a dialog rather than typed, and the result arrives in
		// onDateSet.
		case R.id.editTextDob:
			DatePickerFragment datePickerFragment = new DatePickerFragment(
					2, true);
			datePickerFragment.setDateListener(this);
			datePickerFragment.show(getSupportFragmentManager(), "");
			break;
		case R.id.btnDoneEditProfile:
			checkFillForm();
			break;

		case R.id.btn_refresh:
			callingFrom = 0;
			if (AppUtility.isNetworkAvailable(this)) {
				new DoWork(EditProfileActivity.this, "", "", true).execute();
			} else {
				layoutTop.setVisibility(View.GONE);
				layoutScrollView.setVisibility(View.GONE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.VISIBLE);
				AppUtility.ShowAlertDialog(
						EditProfileActivity.this,
						getString(R.string.app_name),
						getString(R.string.network_not_available),
						getString(R.string.label_ok),
						"", false, false, 0);
			}
			break;

		case R.id.btnDrawer:
			// The drawer button closes this screen.
			finish();
			break;
		case R.id.btnRight:
			// Opens the photos screen with the current picture beans; on return, onActivityResult
			// may reload the profile.
			Intent intMyPhotos = new Intent(EditProfileActivity.this,MyPhotosActivity.class);
			intMyPhotos.putParcelableArrayListExtra("ImagesArrayList", arrayListImages);
			startActivityForResult(intMyPhotos, 204);
			break;
		case R.id.btn_refresh_network:
			callingFrom = 0;
			if (AppUtility.isNetworkAvailable(this)) {
				new DoWork(EditProfileActivity.this, "", "", true).execute();
			} else {
				layoutTop.setVisibility(View.GONE);
				layoutScrollView.setVisibility(View.GONE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.VISIBLE);
				AppUtility.ShowAlertDialog(
						EditProfileActivity.this,
						getString(R.string.app_name),
						getString(R.string.network_not_available),
						getString(R.string.label_ok),
						"", false, false, 0);
			}
			break;

		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radioMale:
			textGender.setText(getString(R.string.male));
			strGender = "2";
			break;
		case R.id.radioFemale:
			textGender.setText(getString(R.string.female));
			strGender = "1";
			break;
		}
	}

	private void checkFillForm() {
		// Checks in order: six text fields must be non-blank after trimming, then a gender must be
		// chosen, then the network must be available; only when all pass does the update start.
		// The password field is not checked.
		if (editTextNickName.getText().toString().trim().isEmpty()
				|| editTextDob.getText().toString().trim().isEmpty()
				|| editTextStatus.getText().toString().trim().isEmpty()
				|| editTextEthnicity.getText().toString().trim().isEmpty()
				|| editTextCity.getText().toString().trim().isEmpty()
				|| editTextLanguage.getText().toString().trim().isEmpty()) {

			AppUtility.showToast(EditProfileActivity.this, getString(R.string.enterAllDetail));

		} else if (strGender == null || strGender.equals("")) {

			AppUtility.showToast(EditProfileActivity.this, getString(R.string.msgEnterGenter));

		} else {
			if (AppUtility.isNetworkAvailable(this)) {
				// Switches to update mode just before starting the task, since doInBackground
				// reads callingFrom to choose the request.
				callingFrom = R.id.btnDoneEditProfile;
				new DoWork(EditProfileActivity.this, "", "", true).execute();
			} else {
				AppUtility.ShowAlertDialog(
						EditProfileActivity.this,
						getString(R.string.app_name),
						getString(R.string.network_not_available),
						getString(R.string.label_ok),
						"", false, false, 0);
			}

		}
	}

	@Override
	public void onPreExecute(String title, String msg, boolean shown) {
		// Creates the parser once; doInBackground relies on it already existing.
		if (mJsonParser == null) {
			mJsonParser = new JSONParser();
		}
	}

	@Override
	public void onPostExecute() {
		if (mException == null) {
			// The flag is shared static state set by doInBackground; it is cleared here so a later
			// result is not read as success.
			if (DataConstant.isServerResponse) {
				System.out.println(" Server Response is True");
				DataConstant.isServerResponse = false;
				layoutTop.setVisibility(View.VISIBLE);
				layoutScrollView.setVisibility(View.VISIBLE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.GONE);
				switch (callingFrom) {
				
				case 0:
					// A new adapter is built on each load because doInBackground swapped in a new
					// URL list.
					adapter_home = new SlidingImage_Adapter(this, arayList_Images );
					pager.setAdapter(adapter_home);
					indicator.setViewPager(pager);

					// Example with 3 pictures: the ticks show pages 0, 1 and 2; currentPage then
					// equals 3, is reset to 0, and page 0 shows again.
					NUM_PAGES = arayList_Images .size();
					// Auto start of viewpager
					final Handler handler = new Handler();
					final Runnable Update = new Runnable() {
						public void run() {
							if (currentPage == NUM_PAGES) {
								currentPage = 0;
							}
							pager.setCurrentItem(currentPage++, true);
						}
					};
					// The timer fires every 3 seconds after a 3-second delay and posts to the main
					// thread, because the pager may only be changed there. A reload cancels the
					// previous load's timer first.
					if (swipeTimer != null) {
						swipeTimer.cancel();
					}
					swipeTimer = new Timer();
					swipeTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.post(Update);
						}
					}, 3000, 3000);

					// Pager listener over indicator
					indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							// Keeps the auto-swipe counter in step with pages the user swipes to
							// by hand.
							currentPage = position;
						}

						@Override
						public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
					editTextNickName.setText(strUserFullname);
					// The password box gets a fixed eight-character text; that text is not sent in
					// the update request.
					editTextPassword.setText("00000000");
					editTextDob.setText(strDob);
					editTextCity.setText(strUserCity);
					editTextEthnicity.setText(strEthnicity);
					editTextLanguage.setText(strLanguages);
					editTextStatus.setText(strStatus);
					
					// Checking a button fires onCheckedChanged, which sets textGender and
					// strGender for an unchanged form; any other gender code leaves both unset.
					if(strUserGender.equals("2"))
					{
						radioMale.setChecked(true);
					}
					else if (strUserGender.equals("1"))
					{
						radioFemale.setChecked(true);
					}
					break;
				case R.id.btnDoneEditProfile:
					// The form keeps what was typed; only a toast confirms the update.
					AppUtility.showToast(EditProfileActivity.this,
							"Profile Update SuccessFul");

					break;
				}
			} else {
				// The error text is shown only when it is non-empty; doInBackground clears it at
				// the start of each request.
				if (!DataConstant.MSG_SERVER.equals(""))

					AppUtility.ShowAlertDialog(
							EditProfileActivity.this,
							getString(R.string.label_alert),
							DataConstant.MSG_SERVER,
							getString(R.string.label_ok),
							"", false, false, 0);
			}
		} else {

			// Any exception in doInBackground, from the network or from parsing, hides the form
			// and shows the try-again layout.
			layoutTop.setVisibility(View.GONE);
			layoutScrollView.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.VISIBLE);
			layout_Network.setVisibility(View.GONE);
		}
	}

	@Override
	public void doInBackground(ProgressDialog progressDialog) {
		// Both are reset first so that a failure or message from the previous request does not
		// carry over into this one.
		mException = null;
		DataConstant.MSG_SERVER = "";

		String URL = "";
		JSONObject json;

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		switch (callingFrom) {
		
		case 0:
			params.clear();
			// The parameter builders return their own lists, which replace the empty one created
			// above.
			params = DataConstant.getViewUserProfileParameter();
			URL = "https://www.backend.example/view-friends-profile";
			break;
		case R.id.btnDoneEditProfile:
			params.clear();
			// Text fields are trimmed as in checkFillForm; the interest value comes from the last
			// load, and the age comes from the last load or from onDateSet.
			params = DataConstant
					.getUpdateUserProfileParameter(strIntrestedIn, strGender,
							editTextStatus.getText().toString().trim(),
							editTextNickName.getText().toString().trim(),
							editTextDob.getText().toString().trim(),
							editTextEthnicity.getText().toString().trim(),
							editTextLanguage.getText().toString().trim(),
							strUserAge, editTextCity.getText().toString().trim());
			URL = "https://www.backend.example/update-user-profile";
			break;
		}
		try {
			// A null reply or a missing response key throws here or on the next lines; the catch
			// below stores the exception so onPostExecute shows the try-again layout.
			json = mJsonParser.makeHttpRequest(URL, "POST", params);
			Log.e("response", json.toString());
			// The response value is compared as text, so only a value that prints as true counts
			// as success.
			if (json.opt("response").toString().equals("true")) {
				switch (callingFrom) {
				
				case 0:
					// A missing key throws and abandons the load before isServerResponse is set,
					// so onPostExecute takes the try-again path.
					strUserId = json.getString("user_id");
					strUserFullname = json.getString("user_fullname");
					strDob = json.getString("dob");
					strStatus = json.getString("status");
					strUserAge = json.getString("user_age");
					strUserGender = json.getString("user_gender");
					strUserCity = json.getString("user_city");
					strEthnicity = json.getString("ethnicity");
					strLanguages = json.getString("languages");
					strIntrestedIn = json.getString("intrested_in");
					// Only the string 0 means not VIP; any other value means VIP.
					isVip = json.getString("is_vip").equals("0") ? false
							: true;

					JSONArray jsonArrayUserPics = json
							.getJSONArray("user_profile_pic");
					// An empty picture array empties both lists.
					if (jsonArrayUserPics != null) {
						// Both lists start empty together so the indexes of URLs and beans stay
						// aligned. The URL list is a new one: the slider shows the old one until
						// onPostExecute gives it this one.
						arayList_Images = new ArrayList<String>();
						arrayListImages.clear();
						for (int j = 0; j < jsonArrayUserPics.length(); j++) {

							UserPicsBean item = new UserPicsBean();
							JSONObject jsonObjectpics = jsonArrayUserPics
									.getJSONObject(j);
							// The picture with id defaultPic is also saved to preferences as the
							// user's profile picture.
							if (jsonObjectpics.getString("picId").equals(
									"defaultPic")) {
								AppPreferences.getInstance().setUserProfiilePic(
										jsonObjectpics.getString("pic_url")
												.toString().trim());
							}
							item.setPicUrl(jsonObjectpics.getString("pic_url")
									.toString().trim());
							item.setPicId(jsonObjectpics.getString("picId")
									.toString().trim());
							item.setIsFromServer(1);
							item.setIsCross(1);
							item.setBitmap("");
							item.setImagePath("");
							arayList_Images.add(jsonObjectpics
									.getString("pic_url").toString().trim());
							arrayListImages.add(item);
						}
					}
					break;
				}
				// Set last, so success is reported only after all fields and lists are filled.
				DataConstant.isServerResponse = true;
			} else {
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
	public void onButtonClick(int which, String type, View view) {

	}

	@Override
	public void onDateSet(int year, int monthOfYear, int dayOfMonth,
			int calendarType) {
		// A date that gives an age under 13 leaves the field and the age unchanged and only shows
		// a toast.
		if (AppUtility.getAge(year, monthOfYear, dayOfMonth) >= 13) {
			// monthOfYear is zero-based, hence the +1; the parts are not zero-padded, so a
			// single-digit month or day stays one digit.
			editTextDob.setText(year + "-" + (monthOfYear + 1) + "-"
					+ dayOfMonth);
			strUserAge = String.valueOf(AppUtility.getAge(year, monthOfYear,
					dayOfMonth));
		} else {
			AppUtility.showToast(EditProfileActivity.this,
					"Please enter age more than 13 year");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the auto-swipe timer, whose tasks would otherwise keep posting pager updates after
		// the screen is gone.
		if (swipeTimer != null) {
			swipeTimer.cancel();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the photos screen returns result code 204 with changes set to true, so
		// added or removed pictures reach the slider.
		if (resultCode == 204) {
			if (data.getBooleanExtra("changes", false)) {
				callingFrom = 0;
				if (AppUtility.isNetworkAvailable(this)) {
					new DoWork(EditProfileActivity.this, "", "", true).execute();
				} else {
					layoutTop.setVisibility(View.GONE);
					layoutScrollView.setVisibility(View.GONE);
					layout_AlertTryagain.setVisibility(View.GONE);
					layout_Network.setVisibility(View.VISIBLE);
					AppUtility.ShowAlertDialog(
							EditProfileActivity.this,
							getString(R.string.app_name),
							getString(R.string.network_not_available),
							getString(R.string.label_ok),
							"", false, false, 0);
				}
			}
		}
	}
}
