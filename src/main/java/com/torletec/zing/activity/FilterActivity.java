/*
 * Lets the user edit search filters (age range, maximum distance, online status and the gender
 * sought), starting from the values in AppPreferences, and submits them to the server. Tapping
 * textRight starts DoWork, and the AsyncTaskListener callbacks must run in the order onPreExecute,
 * doInBackground, onPostExecute, because doInBackground uses the parser and gender code that
 * onPreExecute sets. The outcome travels back through mException and the static
 * DataConstant.isServerResponse and MSG_SERVER fields. Preferences are written only after the
 * server accepts the filter. The activity then finishes with result code 202.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;
import com.torletec.zing.util.RangeSeekBar;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class FilterActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener, AsyncTaskListener{

	private static final String LOG_TAG = FilterActivity.class.getSimpleName();

	GILL_SANS_REGULAR_TextView textActionbarTitle;

	GILL_SANS_REGULAR_TextView textAgeMinimum,textAgeMaximum;

	GILL_SANS_REGULAR_TextView textDistance;

	private RangeSeekBar rangeBarDistance,rangeBarAge;

	ImageButton btnDrawer,btnRight;

	GILL_SANS_REGULAR_TextView textRight;

	private RadioGroup radioGroupFilterStatus;

	private CheckBox checkboxMen,checkboxWomen;

	private RadioButton radioOnline,radioOffline,radioBoth;

	private JSONParser mJsonParser = null;

	private Exception mException = null;

	/**
	 * Status and gender are held as numeric code strings. strFilterStatus starts at "3" (both),
	 * while strFilterGender stays null until onPreExecute derives it from the checkboxes.
	 */
	private String strFilterStatus="3",strFilterGender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.MOVE;
		setContentView(R.layout.activity_filter);
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");
		initialization();
	}

	/**
	 * Binds the views, wires the range bar listeners and seeds every control from the stored
	 * preferences, so reopening the screen shows the last accepted filter.
	 */
	private void initialization()
	{
		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
		btnRight = (ImageButton) findViewById(R.id.btnRight);
		textRight = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textRight);

		textRight.setVisibility(View.VISIBLE);
		rangeBarDistance = (RangeSeekBar) findViewById(R.id.rangeBarDistance);
		rangeBarAge = (RangeSeekBar) findViewById(R.id.rangeBarAge);

		textAgeMinimum = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textAgeMinimum);
		textAgeMaximum = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textAgeMaximum);
		textDistance = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textDistance);

		radioGroupFilterStatus = (RadioGroup) findViewById(R.id.radioGroupFilterStatus);
		checkboxMen = (CheckBox) findViewById(R.id.checkboxMen);
		checkboxWomen = (CheckBox) findViewById(R.id.checkboxWomen);
		radioOnline = (RadioButton) findViewById(R.id.radioOnline);
		radioOffline = (RadioButton) findViewById(R.id.radioOffline);
		radioBoth = (RadioButton) findViewById(R.id.radioBoth);

		// Mirrors the age thumbs into two labels; the maximum gets a leading "-", so a range of 18
		// to 30 reads "18" and "-30" side by side as "18-30".
		rangeBarAge.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {

				textAgeMinimum.setText(minValue.toString());
				textAgeMaximum.setText("-"+maxValue.toString());
			}
		});

		// Only the upper distance thumb matters: the label and the request both use the selected
		// maximum, and the minimum is ignored.
		rangeBarDistance.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
				textDistance.setText(maxValue.toString());
			}
		});

		// The image button on the right is hidden, and the visible textRight acts as the submit
		// control instead.
		btnRight.setVisibility(View.INVISIBLE);
		textActionbarTitle.setText(getString(R.string.filter));
		textAgeMinimum.setText(""+ AppPreferences.getInstance().getFilterAgeFrom());
		textAgeMaximum.setText("-"+AppPreferences.getInstance().getFilterAgeTo());
		textDistance.setText(""+AppPreferences.getInstance().getFilterDistance());

		// Only the upper distance value is restored, matching the single value that is read back
		// on save.
		rangeBarDistance.setSelectedMaxValue(AppPreferences.getInstance().getFilterDistance());
		rangeBarAge.setSelectedMaxValue(AppPreferences.getInstance().getFilterAgeTo());
		rangeBarAge.setSelectedMinValue(AppPreferences.getInstance().getFilterAgeFrom());

		// Status codes are 1 online, 2 offline and 3 both. Any other stored value checks no radio
		// and leaves strFilterStatus at 3, both, until the user picks one.
		if(AppPreferences.getInstance().getFilterStatus()==1)
		{
			radioOnline.setChecked(true);
			strFilterStatus="1";
		}else if(AppPreferences.getInstance().getFilterStatus()==2)
		{
			radioOffline.setChecked(true);
			strFilterStatus="2";
		}else if(AppPreferences.getInstance().getFilterStatus()==3)
		{
			radioBoth.setChecked(true);
			strFilterStatus="3";
		}


		// Looking-for codes are 1 women, 2 men and 3 both, the same mapping onPreExecute uses. Any
		// other stored value leaves both boxes unchecked.
		if(AppPreferences.getInstance().getFilterLookingFor()==1)
		{
			checkboxWomen.setChecked(true);
		} else if(AppPreferences.getInstance().getFilterLookingFor()==2)
		{
			checkboxMen.setChecked(true);
		}else if(AppPreferences.getInstance().getFilterLookingFor()==3)
		{
			checkboxMen.setChecked(true);
			checkboxWomen.setChecked(true);
		}

		btnDrawer.setOnClickListener(this);
		textRight.setOnClickListener(this);
		radioGroupFilterStatus.setOnCheckedChangeListener(this);

	}



	@Override
	public void onClick(View v) {
		// The drawer button leaves without saving anything. textRight sends the request only when
		// a network is available; otherwise it shows an alert and nothing is sent.
		switch(v.getId())
		{
			case R.id.btnDrawer:
				finish();
				break;
			case R.id.textRight:
				if (AppUtility.isNetworkAvailable(FilterActivity.this))
					new DoWork(FilterActivity.this, "", "",true).execute();
				else
					AppUtility.ShowAlertDialog(FilterActivity.this,
							getString(R.string.app_name),
							getString(R.string.network_not_available),
							getString(R.string.label_ok), "", false, false, 0);
				break;

		}
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Keeps strFilterStatus in step with the radio group, using the same 1, 2 and 3 codes that
		// initialization restores.
		switch(checkedId) {
			case R.id.radioOnline:
				strFilterStatus = "1";
				break;
			case R.id.radioOffline:
				strFilterStatus = "2";
				break;
			case R.id.radioBoth:
				strFilterStatus = "3";
				break;
		}
	}

	@Override
	public void onPreExecute(String title, String msg, boolean bhasdialog) {
		// The parser is created once, on the first submit, and reused for later submits.
		if (mJsonParser == null)
		{
			mJsonParser = new JSONParser();
		}
		// Both boxes checked gives code "3", men only gives "2" and women only gives "1". No box
		// checked also falls back to "3", so an empty choice is sent the same as both.
		if(checkboxMen.isChecked() && checkboxWomen.isChecked() )
		{
			strFilterGender = "3";
		}else if(checkboxMen.isChecked() )
		{
			strFilterGender = "2";
		}else if(checkboxWomen.isChecked() )
		{
			strFilterGender = "1";
		}else
		{
			strFilterGender = "3";
		}
	}

	@Override
	public void onPostExecute() {

		// There are three outcomes: an exception shows a generic alert; an accepted request toasts
		// the server message, saves the filter and closes the screen; a rejected request shows the
		// server message, and stays silent if that message is empty.
		if(mException==null){
			if (DataConstant.isServerResponse) {
				System.out.println(" Server Response is True");
				// The flag and message are static and shared with other screens, so they are reset
				// here to keep a stale success from being read by a later check.
				DataConstant.isServerResponse = false;
				AppUtility.showToast(FilterActivity.this, DataConstant.MSG_SERVER);
				DataConstant.MSG_SERVER = "";

				AppPreferences.getInstance().setFilterAgeFrom(rangeBarAge.getSelectedMinValue().intValue());
				AppPreferences.getInstance().setFilterAgeTo(rangeBarAge.getSelectedMaxValue().intValue());
				AppPreferences.getInstance().setFilterDistance(rangeBarDistance.getSelectedMaxValue().intValue());

				// parseInt cannot fail here, because both strings are only ever set to "1", "2" or
				// "3" in this class.
				AppPreferences.getInstance().setFilterLookingFor(Integer.parseInt(strFilterGender));
				AppPreferences.getInstance().setFilterStatus(Integer.parseInt(strFilterStatus));

				Intent intentFinish = new Intent();
				intentFinish.putExtra("filter", true);
				// Result code 202 with the extra "filter" set to true lets the launching
				// activity's onActivityResult see that a new filter was applied.
				setResult(202, intentFinish);
				finish();

			}
			else
			{
				if (!DataConstant.MSG_SERVER.equals("")) {
					AppUtility.ShowAlertDialog(FilterActivity.this,
							getString(R.string.label_alert),
							DataConstant.MSG_SERVER,
							getString(R.string.label_ok), "", false,
							false, 0);
				}
			}
		}
		else{
			AppUtility.ShowAlertDialog(FilterActivity.this,
					getString(R.string.label_alert),
					getString(R.string.alert_exception),
					getString(R.string.label_ok), "", false,
					false, 0);
		}
	}

	@Override
	public void doInBackground(ProgressDialog dialog_pregress) {

		// Clears the error and the shared message first, so onPostExecute reflects only this
		// request.
		mException = null;
		DataConstant.MSG_SERVER = "";

		System.out.println("rangeBarAge.getSelectedMinValue() "+rangeBarAge.getSelectedMinValue());
		System.out.println("rangeBarAge.getSelectedMaxValue() "+rangeBarAge.getSelectedMaxValue());
		System.out.println("rangeBarDistance.getSelectedMaxValue() "+rangeBarDistance.getSelectedMaxValue());
		System.out.println("strFilterStatus "+strFilterStatus);
		System.out.println("strFilterGender "+strFilterGender);
		// Parameters in order are minimum age, maximum age, maximum distance, gender code, a fixed
		// "1", and status code. The numbers are turned into strings by concatenation, for example
		// an age of 25 becomes "25".
		List<NameValuePair> params = DataConstant.getApplyFilterParameter(""+rangeBarAge.getSelectedMinValue(),
				""+rangeBarAge.getSelectedMaxValue(),
				""+rangeBarDistance.getSelectedMaxValue(),
				strFilterGender, "1", strFilterStatus);

		try {
			JSONObject json = mJsonParser.makeHttpRequest("https://www.app-server.example/user-apply-filter", "POST", params);
			Log.e("response", json.toString());
			// The server marks success by a "response" field whose text is "true". The success
			// message is trimmed before it is shown as a toast.
			if (json.opt("response").toString().equals("true")) {
				DataConstant.MSG_SERVER = json.getString("message").toString()
						.trim();
				DataConstant.isServerResponse = true;
			} else {
				DataConstant.MSG_SERVER = json.opt("message").toString();
				DataConstant.isServerResponse = false;
			}
		} catch (Exception e) {
			// Any failure, including a network or JSON error, is kept so that onPostExecute shows
			// the generic exception alert instead of a server message.
			mException = e;
			System.out.println("Exception Got  "+mException);
		}


	}

	@Override
	public void onProgressUpdate() {

	}

	@Override
	public void onCancelled() {

	}
}
