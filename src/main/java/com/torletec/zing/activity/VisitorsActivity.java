/*
 * Shows a grid of users from one of two server lists, chosen by a radio group: list type "1"
 * (profile visitors, with visitorType true) or "2" (visited profiles, with visitorType false).
 * Every load starts a DoWork task with this activity as its listener, which calls back
 * onPreExecute, doInBackground and onPostExecute in that order. doInBackground posts list_token
 * and list_type, parses "user_list" into VisitorsBean objects and stores the VIP flag from the
 * response. The outcome reaches onPostExecute through mException and the static
 * DataConstant.isServerResponse and MSG_SERVER fields. Users who are not VIP and open a profile
 * visitor, or tap the unlock button, are sent to InAppPurchaseActivity.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.adapter.VisitorsAdapter;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.model.VisitorsBean;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorsActivity extends Activity implements View.OnClickListener, AsyncTaskListener, RadioGroup.OnCheckedChangeListener {

    private static final String LOG_TAG = VisitorsActivity.class.getSimpleName();
    GridView gridviewVisitors;
    RadioGroup radioGroupVisitors;
    ImageButton btnRight;
    ImageButton btnDrawer;
    VisitorsAdapter adapter;
    ImageButton btn_refresh, btn_refresh_network;
    private RelativeLayout btn_UnlockAll;
    View layout_AlertTryagain, layout_Network;

    /**
     * Created lazily in onPreExecute and reused for later requests, so doInBackground relies on
     * onPreExecute having run first.
     */
    private JSONParser mJsonParser = null;
    /**
     * Reset at the start of each doInBackground and set on any exception there; onPostExecute
     * checks it first to choose the try-again layout over the list.
     */
    private Exception mException = null;

    /**
     * The same instance is handed to the adapter in initialization, so it is cleared and refilled
     * in place, never reassigned, and the adapter keeps seeing the current contents.
     */
    ArrayList<VisitorsBean> arrayListVisitors = new ArrayList<>();
    // Filled by doInBackground; moved into arrayListVisitors on the main thread in onPostExecute.
    ArrayList<VisitorsBean> arrayListLoaded;
    /**
     * Static, so its value is shared by every instance and readable outside this activity; set to
     * true with list type "1" and to false with list type "2".
     */
    public static boolean visitorType;
    private int callingFrom;
    /**
     * list_type is read by doInBackground for each request; list_token is passed unchanged to
     * getVisitorListParameter, since nothing in this class assigns it again.
     */
    private String list_type = "", list_token = " ";
    GILL_SANS_REGULAR_TextView textActionbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on the window attributes before setContentView, so the entry animation uses the MOVE
        // style.
        getWindow().getAttributes().windowAnimations = R.style.MOVE;
        setContentView(R.layout.activity_visitors);
        ZingApplication.showLogs(LOG_TAG, "<-------------- started.");
        // Binds views and listeners, then starts the first load, so the list is requested once per
        // creation.
        initialization();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Works out the unlock button's visibility again from the checked radio button and the
        // stored VIP flag; if neither listed button is checked, visibility stays as it was.
        switch (radioGroupVisitors.getCheckedRadioButtonId()) {
            case R.id.radioVisitedProfile:
                btn_UnlockAll.setVisibility(View.GONE);

                break;
            case R.id.radioProfileVisitors:
                if (AppPreferences.getInstance().getUserIsVip())
                    btn_UnlockAll.setVisibility(View.GONE);
                else
                    btn_UnlockAll.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initialization() {

        textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
        btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
        textActionbarTitle.setText(getString(R.string.visitors));
        layout_AlertTryagain = findViewById(R.id.layout_AlertTryagain);
        btn_refresh = (ImageButton) layout_AlertTryagain.findViewById(R.id.btn_refresh);
        layout_Network= findViewById(R.id.layout_Network);
        btn_refresh_network=(ImageButton) layout_Network.findViewById(R.id.btn_refresh_network);
        gridviewVisitors = (GridView) findViewById(R.id.gridviewVisitors);
        radioGroupVisitors = (RadioGroup) findViewById(R.id.radioGroupVisitors);
        btn_UnlockAll = (RelativeLayout) findViewById(R.id.btn_UnlockAll);
        // Together with list_type "1" below, the first load requests the profile visitors list
        // whatever radio button the layout starts with checked.
        visitorType = true;
        adapter = new VisitorsAdapter(VisitorsActivity.this, arrayListVisitors);
        gridviewVisitors.setAdapter(adapter);

        gridviewVisitors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The action depends on the radio button checked at tap time, and position indexes
                // arrayListVisitors, so a tap during a reload can hit a list that was just
                // cleared.
                switch (radioGroupVisitors.getCheckedRadioButtonId()) {
                    case R.id.radioVisitedProfile:
                        btn_UnlockAll.setVisibility(View.GONE);
                        // Holds a single entry, the tapped user's profile picture, sent as the
                        // "UserImgs" list extra.
                        ArrayList<String> userImgs = new ArrayList<String>();
                        // Visited profiles are open to everyone and pass the listed fields as
                        // extras to UserProfileActivity.
                        Intent intentVisited = new Intent(VisitorsActivity.this, UserProfileActivity.class);
                        intentVisited.putExtra("friendId", arrayListVisitors.get(position).getUserId());
                        intentVisited.putExtra("userFullName", arrayListVisitors.get(position).getUserFullName());
                        intentVisited.putExtra("userAge", arrayListVisitors.get(position).getUserAge());
                        intentVisited.putExtra("miles", arrayListVisitors.get(position).getMiles());
                        intentVisited.putExtra("userCountry", arrayListVisitors.get(position).getUserCity());
                        intentVisited.putExtra("userStatus", arrayListVisitors.get(position).getUserStatus());
                        intentVisited.putExtra("isOnline", arrayListVisitors.get(position).isOnline());
                        intentVisited.putExtra("likeStatus", arrayListVisitors.get(position).isLikeStatus());
                        intentVisited.putExtra("isMutual", arrayListVisitors.get(position).isMutual());
                        userImgs.add(arrayListVisitors.get(position).getUserProfilePic());
                        intentVisited.putStringArrayListExtra("UserImgs", userImgs);
                        startActivity(intentVisited);
                        break;
                    case R.id.radioProfileVisitors:
                        // VIP users open the full profile with only the friend id; everyone else
                        // is sent to the purchase screen instead.
                        if (AppPreferences.getInstance().getUserIsVip()) {
                            ArrayList<String> imgArray = new ArrayList<String>();
                            Intent intent = new Intent(VisitorsActivity.this, UserProfileActivity.class);
                            intent.putExtra("friendId", arrayListVisitors.get(position).getUserId());
                            startActivity(intent);
                        } else {

                            showBecomeVipDialog();
                        }
                        break;
                }
            }
        });
        btnDrawer.setOnClickListener(this);
        btn_UnlockAll.setOnClickListener(this);
        radioGroupVisitors.setOnCheckedChangeListener(this);
        btn_refresh.setOnClickListener(this);
        btn_refresh_network.setOnClickListener(this);
        list_type = "1";

        // The network is checked before each load; when offline, the grid and try-again layout are
        // hidden, the network layout is shown and an alert explains why.
        if (AppUtility.isNetworkAvailable(VisitorsActivity.this)) {
            // Starts a new task with this activity as the listener; each refresh creates a new
            // DoWork rather than reusing one.
            new DoWork(VisitorsActivity.this, "", "", true).execute();
        } else {
            gridviewVisitors.setVisibility(View.GONE);
            layout_AlertTryagain.setVisibility(View.GONE);
            layout_Network.setVisibility(View.VISIBLE);

            AppUtility.ShowAlertDialog(VisitorsActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Both refresh buttons repeat the load with the current list_type, so a retry fetches the
        // same list that failed.
        switch (v.getId()) {
            case R.id.btn_refresh:
                if (AppUtility.isNetworkAvailable(VisitorsActivity.this)) {
                    new DoWork(VisitorsActivity.this, "", "", true).execute();
                } else {
                    gridviewVisitors.setVisibility(View.GONE);
                    layout_AlertTryagain.setVisibility(View.GONE);
                    layout_Network.setVisibility(View.VISIBLE);

                    AppUtility.ShowAlertDialog(VisitorsActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
                }

                break;
            case R.id.btn_UnlockAll:
                Intent intent_Unlock = new Intent(this, InAppPurchaseActivity.class);
                startActivity(intent_Unlock);
                break;

            case R.id.btnDrawer:
                // The drawer button only closes this activity.
                finish();
                break;
            case R.id.btn_refresh_network:
                if (AppUtility.isNetworkAvailable(VisitorsActivity.this)) {
                    new DoWork(VisitorsActivity.this, "", "", true).execute();
                } else {
                    gridviewVisitors.setVisibility(View.GONE);
                    layout_AlertTryagain.setVisibility(View.GONE);
                    layout_Network.setVisibility(View.VISIBLE);

                    AppUtility.ShowAlertDialog(VisitorsActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
                }
                break;
        }

    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // list_type and visitorType are set before the task starts because doInBackground reads
        // list_type to build the request.
        switch (checkedId) {
            case R.id.radioVisitedProfile:
                btn_UnlockAll.setVisibility(View.GONE);
                visitorType = false;
                list_type = "2";
                if (AppUtility.isNetworkAvailable(this)) {
                    callingFrom = R.id.radioGroupVisitors;
                    new DoWork(VisitorsActivity.this, "", "", true).execute();
                } else {
                    gridviewVisitors.setVisibility(View.GONE);
                    layout_AlertTryagain.setVisibility(View.GONE);
                    layout_Network.setVisibility(View.VISIBLE);

                    AppUtility.ShowAlertDialog(VisitorsActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
                }
                break;
            case R.id.radioProfileVisitors:
                // Same rule as onResume: the unlock button is shown only to users the stored flag
                // marks as not VIP.
                if (AppPreferences.getInstance().getUserIsVip())
                    btn_UnlockAll.setVisibility(View.GONE);
                else
                    btn_UnlockAll.setVisibility(View.VISIBLE);
                visitorType = true;
                list_type = "1";
                if (AppUtility.isNetworkAvailable(this)) {
                    callingFrom = R.id.radioGroupVisitors;
                    new DoWork(VisitorsActivity.this, "", "", true).execute();
                } else {
                    gridviewVisitors.setVisibility(View.GONE);
                    layout_AlertTryagain.setVisibility(View.GONE);
                    layout_Network.setVisibility(View.VISIBLE);

                    AppUtility.ShowAlertDialog(VisitorsActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
                }
                break;
        }
    }

    @Override
    public void onPreExecute(String title, String msg, boolean shown) {
        if (mJsonParser == null) {
            mJsonParser = new JSONParser();
        }
        // The grid shows empty while the request runs; onPostExecute puts in the new contents.
        arrayListVisitors.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPostExecute() {
        // Three outcomes: an exception shows the try-again layout, a "true" response shows the
        // loaded list, and any other response leaves the grid empty and shows the server message.
        if (mException == null) {
            if (DataConstant.isServerResponse) {
                System.out.println(" Server Response is True");
                // Cleared right away so the flag reads false until a later request succeeds again.
                DataConstant.isServerResponse = false;
                arrayListVisitors.clear();
                // Copies the beans parsed in doInBackground into the list the adapter shows; with
                // an empty "user_list" the grid is made visible but empty.
                arrayListVisitors.addAll(arrayListLoaded);
                adapter.notifyDataSetChanged();
                gridviewVisitors.setVisibility(View.VISIBLE);
                layout_AlertTryagain.setVisibility(View.GONE);
                layout_Network.setVisibility(View.GONE);

            } else {
                // Refreshed even on a server-side failure; the grid stays empty, as cleared in
                // onPreExecute.
                adapter.notifyDataSetChanged();
                // A response with an empty message shows no dialog, only the empty grid.
                if (!DataConstant.MSG_SERVER.equals(""))
                    AppUtility.ShowAlertDialog(VisitorsActivity.this, getString(R.string.label_alert), DataConstant.MSG_SERVER,
                            getString(R.string.label_ok), "", false, false, 0);
            }
        } else {

            gridviewVisitors.setVisibility(View.GONE);
            layout_AlertTryagain.setVisibility(View.VISIBLE);
            layout_Network.setVisibility(View.GONE);
        }
    }

    @Override
    public void doInBackground(ProgressDialog progressDialog) {
        // Per-request state is reset here so an error or message from an earlier load does not
        // carry over.
        mException = null;
        DataConstant.MSG_SERVER = "";
        // A new list each time, so results from earlier requests are not appended to this one.
        arrayListLoaded = new ArrayList<>();
        List<NameValuePair> params = DataConstant.getVisitorListParameter(list_token, list_type);
        try {
            // The parameters from getVisitorListParameter carry list_token and list_type, so the
            // two lists differ only in list_type.
            JSONObject json = mJsonParser.makeHttpRequest("https://www.visitors-service.example/visitors-list", "POST", params);
            Log.e("response", json.toString());
            // The field is compared as the string "true"; if it is missing, opt returns null and
            // toString throws, which the catch turns into the try-again layout.
            if (json.opt("response").toString().equals("true")) {
                JSONArray jsonArray = json.getJSONArray("user_list");
                // Any value other than "0" marks the user as VIP, so "1" gives true and "0" gives
                // false; onResume and later taps read this stored flag.
                AppPreferences.getInstance().setUserIsVip(!json.getString("is_vip").equals("0"));
                if (jsonArray != null) {
                    // getString throws if a field is missing. Beans added before that are dropped,
                    // and onPostExecute hides the grid behind the try-again layout.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectVisitor = jsonArray.getJSONObject(i);
                        VisitorsBean bean = new VisitorsBean();
                        // The flag fields follow the same rule: "0" means false, any other string
                        // means true.
                        bean.setIsOnline(!jsonObjectVisitor.getString("is_online").equals("0"));
                        bean.setIsVip(!jsonObjectVisitor.getString("is_vip").equals("0"));
                        bean.setLikeStatus(!jsonObjectVisitor.getString("likeStatus").equals("0"));
                        bean.setUserStatus(jsonObjectVisitor.getString("status"));
                        bean.setUserCity(jsonObjectVisitor.getString("user_city"));
                        // "user_list_id" becomes the user id that the grid's click handler sends
                        // as the "friendId" extra.
                        bean.setUserId(jsonObjectVisitor.getString("user_list_id"));
                        bean.setMiles(jsonObjectVisitor.getString("miles"));
                        bean.setUserAge(jsonObjectVisitor.getString("user_age"));
                        bean.setUserFullName(jsonObjectVisitor.getString("user_fullname"));
                        bean.setUserProfilePic(jsonObjectVisitor.getString("user_profile_pic"));
                        bean.setMutual(!jsonObjectVisitor.getString("isMutual").equals("0"));
                        arrayListLoaded.add(bean);
                    }
                }
                // Set even when the array is empty, so an empty list counts as success and is
                // shown as an empty grid.
                DataConstant.isServerResponse = true;
            } else {
                // The server message is kept for onPostExecute; opt returns null for a missing
                // "message" field, so toString throws and the catch records it as an exception.
                DataConstant.MSG_SERVER = json.opt("message").toString();
                DataConstant.isServerResponse = false;

            }
        } catch (Exception e) {
            // Any failure, network or parsing, is caught here, so it reaches the screen only
            // through mException in onPostExecute.
            mException = e;
            System.out.println("Exception Got  " + mException);
        }
    }

    /**
     * Left empty: progress updates have no effect on this screen.
     */
    @Override
    public void onProgressUpdate() {

    }

    /**
     * Left empty: a cancelled task leaves the grid as onPreExecute cleared it.
     */
    @Override
    public void onCancelled() {

    }

    /**
     * Becoming VIP means opening InAppPurchaseActivity; onResume then updates the unlock button on
     * return.
     */
    public void showBecomeVipDialog() {
        Intent intent_Unlock = new Intent(this, InAppPurchaseActivity.class);
        startActivity(intent_Unlock);
    }

}
