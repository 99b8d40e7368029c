/*
 * Checks two typed coordinates and saves them as the user's location in AppPreferences, then
 * closes; nothing is sent to a server here. checkFillForm stops at the first problem with a toast,
 * either an empty field or text that is not a number, and stores values only once both pass.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_EditText;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;

/**
 * VIP travel: the user types a latitude and longitude, which become the location the near-by
 * search uses.
 */
public class TravelActivity extends Activity implements View.OnClickListener {

	private static final String LOG_TAG = TravelActivity.class.getSimpleName();

	GILL_SANS_REGULAR_TextView textActionbarTitle, btnDoneTravel;
	ImageButton btnDrawer, btnRight;
	GILL_SANS_REGULAR_EditText editTextLatitude, editTextLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().getAttributes().windowAnimations = R.style.MOVE;
		setContentView(R.layout.activity_travel);
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");
		initialization();
	}

	private void initialization() {
		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
		btnRight = (ImageButton) findViewById(R.id.btnRight);
		editTextLatitude = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextLatitude);
		editTextLongitude = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextLongitude);
		btnDoneTravel = (GILL_SANS_REGULAR_TextView) findViewById(R.id.btnDoneTravel);

		btnRight.setVisibility(View.INVISIBLE);
		textActionbarTitle.setText(getString(R.string.title_travel));

		btnDrawer.setOnClickListener(this);
		btnDoneTravel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDoneTravel:
			checkFillForm();
			break;
		case R.id.btnDrawer:
			finish();
			break;
		default:
			break;
		}
	}

	private void checkFillForm() {
		String strLatitude = editTextLatitude.getText().toString().trim();
		String strLongitude = editTextLongitude.getText().toString().trim();

		if (strLatitude.isEmpty() || strLongitude.isEmpty()) {
			AppUtility.showToast(TravelActivity.this, getString(R.string.msg_enter_location));
			return;
		}
		// Parsing only checks the format; the parsed numbers are discarded and the trimmed text is
		// what gets stored, so " 12.5 " is saved as "12.5".
		try {
			Double.parseDouble(strLatitude);
			Double.parseDouble(strLongitude);
		} catch (NumberFormatException e) {
			AppUtility.showToast(TravelActivity.this, getString(R.string.msg_valid_location));
			return;
		}

		// Both values are written only after both parse, so a bad longitude never leaves a new
		// latitude stored alongside the old longitude.
		AppPreferences.getInstance().setLatitude(strLatitude);
		AppPreferences.getInstance().setLongitude(strLongitude);
		// The user returns to the previous screen with no message; the new location takes effect
		// for whatever reads those preferences next.
		finish();
	}
}
