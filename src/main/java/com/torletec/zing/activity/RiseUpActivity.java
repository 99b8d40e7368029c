/*
 * Shows the user's place in search results and lets them spend coins to rise up, using one server
 * request per step, chosen by callingFrom (0 fetches the position and coin counts, 1 spends
 * requireCoins). init starts the position request. Its answer fills requireCoins, myCoins and
 * myPosition, which onClick then compares before it either shows the not-enough-coins dialog or
 * sends the rise-up request. doInBackground and onPostExecute pass results through mException and
 * the shared static DataConstant.isServerResponse and MSG_SERVER, and onPostExecute resets the
 * flag after reading it. A successful rise-up shows an alert of type 10, whose OK button restarts
 * MainActivity as the only task.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.torletec.zing.R;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AlertListener;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class RiseUpActivity extends Activity implements View.OnClickListener, AsyncTaskListener, AlertListener {
    private static final String LOG_TAG = RiseUpActivity.class.getSimpleName();

    ImageButton btnDrawer;
    public ImageButton btnRight;

    private ImageButton btnRiseUp;
    private GILL_SANS_REGULAR_TextView textPosition;
    private JSONParser mJsonParser = null;
    private Exception mException = null;
    private String list_token = " ";
    private String list_type = "";
    private String myPosition = "";
    /*** 0-> Search Position, 1 -> RiseUp Position **/
    @SuppressWarnings("unused")
    private int callingFrom, requireCoins, myCoins;
    Context context;
    GILL_SANS_REGULAR_TextView textActionbarTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riseup);
        context = this;


        // Registered before any alert can be shown, so PositiveButtonPressed receives the type 10
        // alert raised after a rise-up.
        AppUtility.setAlertListener(this);
        init();
    }

    private void init() {
        btnRiseUp = (ImageButton) findViewById(R.id.btnRiseUp);
        textPosition = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textPosition);
        textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
        btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
        btnRight = (ImageButton) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.INVISIBLE);

        textActionbarTitle.setText("");
        btnDrawer.setOnClickListener(this);

        btnRiseUp.setOnClickListener(this);
        // Enabled once the position request has brought the coin counts.
        btnRiseUp.setEnabled(false);

        // Without a connection no request is sent, the rise-up button stays disabled and only an
        // alert is shown.
        if (AppUtility.isNetworkAvailable(RiseUpActivity.this)) {
            // Set before execute so that doInBackground builds the position request and
            // onPostExecute fills the position text.
            callingFrom = 0;
            new DoWork(RiseUpActivity.this, "", "", true).execute();
        } else {
            AppUtility.ShowAlertDialog(RiseUpActivity.this,
                    getString(R.string.app_name),
                    getString(R.string.network_not_available),
                    getString(R.string.label_ok), "", false, false, 0);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnRiseUp:
                // Both counts come from the position response. For example, myCoins 5 against
                // requireCoins 10 opens the refill dialog, while 10 against 10 sends the rise-up
                // request.
                if (myCoins < requireCoins) {
                    showRiseUpDialog();
                } else {
                    if (AppUtility.isNetworkAvailable(RiseUpActivity.this)) {
                        // Selects the rise-up request, which sends requireCoins as a string and,
                        // on success, ends in the type 10 alert.
                        callingFrom = 1;
                        new DoWork(RiseUpActivity.this, "", "", true).execute();
                    } else {
                        AppUtility.ShowAlertDialog(RiseUpActivity.this,
                                getString(R.string.app_name),
                                getString(R.string.network_not_available),
                                getString(R.string.label_ok), "", false, false, 0);
                    }

                }
                break;
            case R.id.btnDrawer:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Shows the not-enough-coins dialog with an option to refill credits.
     */
    public void showRiseUpDialog() {
        Holder holder = new ViewHolder(R.layout.dialog_layout_alert);
        // textOk only closes the dialog, while textGetPonits closes it and opens
        // RefillCreditActivity. The dialog is built with setCancelable(false), so these two views
        // are how the user closes it.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.textOk:
                        dialog.dismiss();
                        break;
                    case R.id.textGetPonits:
                        dialog.dismiss();
                        Intent intent = new Intent(RiseUpActivity.this,
                                RefillCreditActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setContentBackgroundResource(R.color.transperent)
                .setMargin(10, 0, 10, 0)
                .setCancelable(false)
                .setOnClickListener(clickListener)
                .setGravity(Gravity.CENTER)
                .create();

        // The message is built around requireCoins, for example the first string, then 10, then
        // the second string when the server asked for 10 coins.
        GILL_SANS_REGULAR_TextView txt_req_coins = (GILL_SANS_REGULAR_TextView) dialog.findViewById(R.id.txt_req_coins);
        txt_req_coins.setText(getString(R.string.req_coins_rise_up_1) + " " + requireCoins + " " + getString(R.string.req_coins_rise_up_2));

        dialog.show();
    }


    @Override
    public void onPreExecute(String title, String msg, boolean shown) {
        // Created once, on first use, and reused by every later doInBackground, which calls it
        // without a null check.
        if (mJsonParser == null)
            mJsonParser = new JSONParser();

    }

    @Override
    public void onPostExecute() {
        if (mException == null) {

            // The flag is cleared right after it is read, so a stale true cannot make a later
            // response look successful.
            if (DataConstant.isServerResponse) {
                System.out.println(" Server Response is True");
                DataConstant.isServerResponse = false;

                switch (callingFrom) {

                    // The coin counts are known only after this response, so the rise-up button is
                    // enabled here.
                    case 0: // Search Position
                        textPosition.setText("You are at " + myPosition + " place in search result");
                        btnRiseUp.setEnabled(true);
                        break;

                    case 1: // RiseUp Dialog

                        // Type 10 is the one PositiveButtonPressed acts on: after the user
                        // confirms, it sends them to MainActivity.
                        AppUtility.ShowAlertDialog(RiseUpActivity.this, getString(R.string.label_alert),
                                DataConstant.MSG_SERVER, getString(R.string.label_ok), "", false, false, 10);


                        break;
                }

            } else {
                // A failed response with an empty message shows nothing.
                if (!DataConstant.MSG_SERVER.equals("")) {

                    AppUtility.ShowAlertDialog(RiseUpActivity.this, getString(R.string.label_alert),
                            DataConstant.MSG_SERVER, getString(R.string.label_ok), "", false, false, 0);
                }

            }

        } else {
            // Any exception from the request or from parsing, such as a non-numeric coin count,
            // ends here with a generic alert.
            AppUtility.ShowAlertDialog(RiseUpActivity.this, getString(R.string.label_alert),
                    getString(R.string.alert_exception), getString(R.string.label_ok), "", false, false, 0);
        }
    }

    @Override
    public void doInBackground(ProgressDialog dialog) {
        // Cleared before each request so that an error or message from an earlier call does not
        // carry over into this result.
        mException = null;
        DataConstant.MSG_SERVER = "";
        String URL = "";
        JSONObject json;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        switch (callingFrom) {

            case 0: // Search Position

                params.clear();
                params = DataConstant.getRiseUpRequestParameter();
                URL = "https://www.app-server.example/rise-up-request";

                break;

            case 1: // RiseUp

                params.clear();
                params = DataConstant.getRiseUpUserParameter(String.valueOf(requireCoins));
                URL = "https://www.app-server.example/rise-up-user";

                break;

        }


        try {
            json = mJsonParser.makeHttpRequest(URL, "POST", params);
            Log.e("response", json.toString());
            // The response field is compared as text, so only a value that renders as "true"
            // counts as success.
            if (json.opt("response").toString().equals("true")) {

                switch (callingFrom) {

                    case 0: // Search Position
                        // Integer.parseInt throws on a missing or non-numeric value, and the catch
                        // below turns that into mException.
                        requireCoins = Integer.parseInt(json.getString("require_coins"));
                        myPosition = json.opt("my_position").toString();
                        myCoins = Integer.parseInt(json.getString("myCoins"));
                        break;
                }

                // The rise-up call (callingFrom 1) parses no fields and only records the flag and
                // the message.
                DataConstant.isServerResponse = true;
                DataConstant.MSG_SERVER = json.getString("message");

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
    public void Alert_TryAgain(int type) {

    }

    @Override
    public void PositiveButtonPressed(int type, String msg) {
        switch (type) {
            case 10:

                Intent intent = new Intent(RiseUpActivity.this,
                        MainActivity.class);
                // NEW_TASK with CLEAR_TASK removes the existing activities, so MainActivity starts
                // as the root of a fresh task, and finish closes this screen as well.
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;

        }
    }

    @Override
    public void NegativeButtonPressed(int type, String msg) {

    }


}
