/*
 * Sends a report about another user and closes with a result when the server accepts it. Tapping
 * the report button with a non-blank reason and a network starts DoWork with this activity as
 * listener. onPreExecute creates the parser, and doInBackground posts the reporter id, the
 * reported id and the trimmed reason, storing the outcome in DataConstant's static fields and
 * mException. onPostExecute then returns the result to the caller, shows the server's refusal, or
 * shows a generic error.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_EditText;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Reports the user given as "userToId" with a typed reason. On success the caller gets result
 * 291 with "changes" true and the server's message as "msg".
 */
public class ReportUser extends Activity implements View.OnClickListener, AsyncTaskListener {

	private static final String LOG_TAG = ReportUser.class.getSimpleName();

	GILL_SANS_REGULAR_TextView textActionbarTitle, btnReportUser;
	ImageButton btnDrawer, btnRight;
	GILL_SANS_REGULAR_EditText editTextReportReason;

	private JSONParser mJsonParser = null;
	private Exception mException = null;

	/**
	 * Replaced in onCreate by the "userToId" extra, which is null if the launching intent did not
	 * carry it.
	 */
	private String strUserToId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen opens, even though the form has a text field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().getAttributes().windowAnimations = R.style.MOVE;
		setContentView(R.layout.activity_report_user);
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");

		strUserToId = getIntent().getStringExtra("userToId");
		initialization();
	}

	private void initialization() {
		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
		btnRight = (ImageButton) findViewById(R.id.btnRight);
		editTextReportReason = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextReportReason);
		btnReportUser = (GILL_SANS_REGULAR_TextView) findViewById(R.id.btnReportUser);

		btnRight.setVisibility(View.INVISIBLE);
		textActionbarTitle.setText(getString(R.string.title_report_user));

		btnDrawer.setOnClickListener(this);
		btnReportUser.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReportUser:
			// A reason of only spaces counts as empty, so it is rejected with a toast before any
			// network check.
			if (!editTextReportReason.getText().toString().trim().equals("")) {
				if (AppUtility.isNetworkAvailable(ReportUser.this)) {
					new DoWork(ReportUser.this, "", "", true).execute();
				} else {
					AppUtility.ShowAlertDialog(ReportUser.this, getString(R.string.app_name),
							getString(R.string.network_not_available), getString(R.string.label_ok), "", false,
							false, 0);
				}
			} else {
				AppUtility.showToast(ReportUser.this, getString(R.string.msg_enter_report_reason));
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
		if (mJsonParser == null) {
			mJsonParser = new JSONParser();
		}
	}

	@Override
	public void onPostExecute() {
		if (mException == null) {
			if (DataConstant.isServerResponse) {
				// Reset before finishing so the success flag does not carry over to the next
				// screen that reads DataConstant.
				DataConstant.isServerResponse = false;
				Intent intent = new Intent();
				intent.putExtra("changes", true);
				// The message is copied into the intent before MSG_SERVER is cleared on the next
				// line; swapping those steps would return an empty "msg".
				intent.putExtra("msg", DataConstant.MSG_SERVER);
				DataConstant.MSG_SERVER = "";
				setResult(291, intent);
				finish();
			} else {
				// A refusal that comes with an empty message shows nothing, and the screen stays
				// open.
				if (!DataConstant.MSG_SERVER.equals("")) {
					AppUtility.ShowAlertDialog(ReportUser.this, getString(R.string.label_alert),
							DataConstant.MSG_SERVER, getString(R.string.label_ok), "", false, false, 0);
				}
			}
		} else {
			AppUtility.ShowAlertDialog(ReportUser.this, getString(R.string.txt_alert),
					getString(R.string.alert_exception), getString(R.string.label_ok), "", false, false, 0);
		}
	}

	@Override
	public void doInBackground(ProgressDialog progress) {
		// Clearing these first keeps an earlier request's exception or message from being reported
		// for this one.
		mException = null;
		DataConstant.MSG_SERVER = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", "YOUR_APP_TOKEN"));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("user_to_id", strUserToId));
		// Read again here and trimmed the same way as the check in onClick, so the sent reason is
		// exactly what passed that check, e.g. "  spam " goes out as "spam".
		params.add(new BasicNameValuePair("report_reason", editTextReportReason.getText().toString().trim()));
		try {
			JSONObject json = mJsonParser.makeHttpRequest("http://www.backend.example/report-user", "POST", params);
			Log.e("response", json.toString());
			// opt(...).toString() accepts both JSON true and the string "true"; a missing
			// "response" or "message" key makes toString throw, which lands in the catch as
			// mException and leads to the generic error alert.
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
}
