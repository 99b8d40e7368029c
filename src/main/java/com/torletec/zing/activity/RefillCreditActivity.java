/*
 * Buys a coin pack through a background request and reports the outcome. A pack button stores its
 * amount in strCoins and starts DoWork with this activity as listener. onPreExecute creates the
 * parser, and doInBackground posts the user id and amount, leaving the outcome in DataConstant's
 * static isServerResponse and MSG_SERVER and in the mException field. onPostExecute reads those to
 * toast and close, show an alert, or report an error; no request starts when no network is
 * available.
 */
package com.torletec.zing.activity;

import android.app.ProgressDialog;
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Coin refill: three packs (100, 500, 1000 coins), each button posts its pack to the server. On
 * success the new balance is stored and the server's message shown.
 */
public class RefillCreditActivity extends FragmentActivity implements View.OnClickListener, AsyncTaskListener {
	private static final String LOG_TAG = RefillCreditActivity.class.getSimpleName();

	GILL_SANS_REGULAR_TextView textActionbarTitle;
	ImageButton btnDrawer;
	ImageButton btnRight;

	GILL_SANS_REGULAR_TextView btnFirstPack;
	GILL_SANS_REGULAR_TextView btnSecondPack;
	GILL_SANS_REGULAR_TextView btnThirdPack;

	/**
	 * Created lazily in onPreExecute and reused for later purchases; doInBackground relies on that
	 * having happened first, since the field is null until then.
	 */
	private JSONParser mJsonParser = null;
	private Exception mException = null;

	/**
	 * Set by buyCoins just before the task starts and read by doInBackground, so the request
	 * carries the pack last tapped, e.g. "500" for the second button.
	 */
	private String strCoins;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.MOVE;
		setContentView(R.layout.activity_refill_credit);
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");
		initialization();
	}

	private void initialization() {
		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
		btnRight = (ImageButton) findViewById(R.id.btnRight);
		btnFirstPack = (GILL_SANS_REGULAR_TextView) findViewById(R.id.btnFirstPack);
		btnSecondPack = (GILL_SANS_REGULAR_TextView) findViewById(R.id.btnSecondPack);
		btnThirdPack = (GILL_SANS_REGULAR_TextView) findViewById(R.id.btnThirdPack);
		btnRight.setVisibility(View.INVISIBLE);
		textActionbarTitle.setText(getString(R.string.header_buy_coins));
		btnDrawer.setOnClickListener(this);
		btnFirstPack.setOnClickListener(this);
		btnSecondPack.setOnClickListener(this);
		btnThirdPack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnFirstPack:
				buyCoins("100");
				break;
			case R.id.btnSecondPack:
				buyCoins("500");
				break;
			case R.id.btnThirdPack:
				buyCoins("1000");
				break;
			case R.id.btnDrawer:
				finish();
				break;
			default:
				break;
		}
	}

	private void buyCoins(String coins) {
		if (AppUtility.isNetworkAvailable(RefillCreditActivity.this)) {
			// Stored only when a request will actually go out; without a network the previous
			// value stays and an alert is shown instead.
			strCoins = coins;
			new DoWork(RefillCreditActivity.this, "", "", true).execute();
		} else {
			AppUtility.ShowAlertDialog(RefillCreditActivity.this, getString(R.string.app_name),
					getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
		}
	}

	@Override
	public void onPreExecute(String sTitle, String sMessage, boolean block) {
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
				// Both shared values are reset after use so a later screen reading DataConstant
				// does not see this purchase's success or message.
				DataConstant.isServerResponse = false;
				AppUtility.showToast(RefillCreditActivity.this, DataConstant.MSG_SERVER);
				DataConstant.MSG_SERVER = "";
				finish();
			} else {
				// A refusal that comes with an empty message shows nothing, and the screen stays
				// open.
				if (!DataConstant.MSG_SERVER.equals("")) {
					AppUtility.ShowAlertDialog(RefillCreditActivity.this, getString(R.string.label_alert),
							DataConstant.MSG_SERVER, getString(R.string.label_ok), "", false, false, 0);
				}
			}
		} else {
			AppUtility.ShowAlertDialog(RefillCreditActivity.this, getString(R.string.txt_alert),
					getString(R.string.alert_exception), getString(R.string.label_ok), "", false, false, 0);
		}
	}

	@Override
	public void doInBackground(ProgressDialog progress) {
		// The outcome fields are cleared first so onPostExecute does not report a previous
		// request's exception or message for this one.
		mException = null;
		DataConstant.MSG_SERVER = "";
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("app_token", "YOUR_APP_TOKEN"));
		param.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		param.add(new BasicNameValuePair("coins", strCoins));
		String URL = "http://www.server.example/buy-coins";
		try {
			JSONObject json = mJsonParser.makeHttpRequest(URL, "POST", param);
			Log.e("response", json.toString());
			// opt("response").toString() matches both a JSON boolean true and the string "true";
			// if the key is missing, opt returns null, toString throws, and the catch records it
			// as mException.
			if (json.opt("response").toString().equals("true")) {
				DataConstant.MSG_SERVER = json.getString("message").toString().trim();
				// my_coins is the new balance after the purchase.
				AppPreferences.getInstance().setTotalCoins(json.getString("my_coins"));
				// For example, a reply {"response":"true","message":"Done","my_coins":"600"}
				// leaves MSG_SERVER "Done", the stored balance "600" and isServerResponse true.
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
}
