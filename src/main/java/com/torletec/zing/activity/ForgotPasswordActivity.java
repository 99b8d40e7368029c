/*
 * Sends a password reset request for an email address the user enters. The done button runs
 * checkFillForm, which checks the field and the network before starting DoWork. The
 * AsyncTaskListener callbacks then create the parser, post the email, and report the result
 * through mException and the static DataConstant fields. A success alert is shown with type 99,
 * and because this activity is registered as the alert listener, pressing its OK button closes the
 * screen.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.torletec.zing.listner.AlertListener;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;
import com.torletec.zing.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener, AsyncTaskListener, AlertListener {

	private static final String LOG_TAG = ForgotPasswordActivity.class.getSimpleName();

	GILL_SANS_REGULAR_TextView btnDoneForgotPassword;

	GILL_SANS_REGULAR_EditText editTextEmailForgot;

	GILL_SANS_REGULAR_TextView textActionbarTitle;

	ImageButton btnDrawer;

	private JSONParser mJsonParser = null;

	private Exception mException = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, until the user taps the email
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().getAttributes().windowAnimations = R.style.MOVE;
		setContentView(R.layout.activity_forgot_password);
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");
		initialization();
		// Registering as the alert listener routes dialog button presses to PositiveButtonPressed;
		// without it, the type 99 success dialog would not close the activity.
		AppUtility.setAlertListener(this);
	}

	private void initialization()
	{
		btnDoneForgotPassword = (GILL_SANS_REGULAR_TextView) findViewById(R.id.btnDoneForgotPassword);
		editTextEmailForgot = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextEmailForgot);
		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);

		textActionbarTitle.setText(getString(R.string.forgot_password));

		btnDrawer.setOnClickListener(this);
		btnDoneForgotPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
			case R.id.btnDoneForgotPassword:
				checkFillForm();
				break;

			case R.id.btnDrawer:
				// The drawer button behaves exactly like the system back key.
				onBackPressed();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void checkFillForm()
	{
		// Validation runs on the trimmed text: an empty field gets the enter_email error, a
		// malformed address gets msgValidEmail, and only a valid address with a network available
		// starts the request.
		if(!editTextEmailForgot.getText().toString().trim().equals("")) {
			if (ValidationUtil.isValidEmailId(editTextEmailForgot.getText().toString().trim())) {
				if (AppUtility.isNetworkAvailable(ForgotPasswordActivity.this))
					new DoWork(ForgotPasswordActivity.this, "", "", true).execute();
				else
					AppUtility.ShowAlertDialog(ForgotPasswordActivity.this,
							getString(R.string.app_name),
							getString(R.string.network_not_available),
							getString(R.string.label_ok), "", false, false, 0);
			} else {
				editTextEmailForgot.setError(getString(R.string.msgValidEmail));
			}
		}else  {
			editTextEmailForgot.setError(getString(R.string.enter_email));
		}
	}

	@Override
	public void onPreExecute(String title, String msg, boolean bhasdialog) {
		// The parser is created once, on the first request, and reused for later ones.
		if (mJsonParser == null)
		{
			mJsonParser = new JSONParser();
		}
	}

	@Override
	public void onPostExecute() {

		// On success the field is cleared and the server message is shown. On failure the server
		// message is shown, or a generic alert if the message is empty. An exception always gives
		// the generic alert.
		if(mException==null){
			if (DataConstant.isServerResponse) {
				DataConstant.isServerResponse = false;
				editTextEmailForgot.setText("");
				// Type 99 tags this dialog so that its OK press finishes the activity; the other
				// dialogs use type 0 and leave the screen open.
				AppUtility.ShowAlertDialog(ForgotPasswordActivity.this,
						getString(R.string.label_alert),
						DataConstant.MSG_SERVER,
						getString(R.string.label_ok), "", false,
						false, 99);
			}
			else
			{
				if (!DataConstant.MSG_SERVER.equals(""))
				{
					AppUtility.ShowAlertDialog(ForgotPasswordActivity.this,
							getString(R.string.label_alert),
							DataConstant.MSG_SERVER,
							getString(R.string.label_ok), "", false,
							false, 0);
				}else{
					AppUtility.ShowAlertDialog(ForgotPasswordActivity.this,
							getString(R.string.txt_alert),
							getString(R.string.alert_exception),
							getString(R.string.label_ok), "", false,
							false, 0);
				}
			}
		}
		else{
			AppUtility.ShowAlertDialog(ForgotPasswordActivity.this,
					getString(R.string.txt_alert),
					getString(R.string.alert_exception),
					getString(R.string.label_ok), "", false,
					false, 0);
		}
	}

	@Override
	public void doInBackground(ProgressDialog dialog_pregress) {
		mException = null;
		DataConstant.MSG_SERVER = "";
		// The request carries only the app token and the trimmed email address, the same value
		// checkFillForm validated.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("app_token", "YOUR_APP_TOKEN"));
		params.add(new BasicNameValuePair("user_email", editTextEmailForgot.getText().toString().trim()));
		try {
			JSONObject json = mJsonParser.makeHttpRequest("https://www.app-server.example/forget-user-password", "POST", params);
			Log.e("response", json.toString());
			// The server marks success by a "response" field whose text is "true"; in both
			// branches its "message" is stored for onPostExecute.
			if (json.opt("response").toString().equals("true")) {
				DataConstant.MSG_SERVER = json.opt("message").toString();
				DataConstant.isServerResponse = true;
			} else {
				DataConstant.MSG_SERVER = json.opt("message").toString();
				DataConstant.isServerResponse = false;
			}
		} catch (Exception e) {
			// Any failure during the request or the JSON handling is kept here, so onPostExecute
			// shows the generic alert.
			mException = e;
		}
	}

	@Override
	public void onProgressUpdate() {

	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void Alert_TryAgain(int type) {

	}

	@Override
	public void PositiveButtonPressed(int type, String responseMessage) {
		// Only type 99, the success dialog, triggers an action; presses on any other dialog type
		// are ignored.
		switch (type)
		{
			case 99:
				finish();
				break;
		}
	}

	@Override
	public void NegativeButtonPressed(int type, String responseMessage) {

	}
}
