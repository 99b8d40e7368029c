/*
 * Loads the list of tags from the server and lets the user filter it by typing and pick one, which
 * goes back to the caller with result code 200 and the tag id as the "tagId" extra. init wires the
 * views and starts the load. onPreExecute empties arrayListTag, doInBackground fills it from the
 * JSON reply, and onPostExecute wraps it in a TagAdapter. The list stays hidden after loading, and
 * the text watcher shows it only while the filtered adapter has entries. Three container views
 * take turns being visible: layoutTag on success, layout_AlertTryagain after an exception, and
 * layout_Network when there is no connection at start.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.adapter.TagAdapter;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_EditText;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.model.TagBean;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHangoutTagActivity extends Activity implements View.OnClickListener, AsyncTaskListener {
    private static final String LOG_TAG = SearchHangoutTagActivity.class.getSimpleName();

    ImageButton btnDrawer;
    public ImageButton btnRight;

    private ListView listViewTag;
    private JSONParser mJsonParser = null;
    /**
     * Set by doInBackground when the request or parsing throws, and read by onPostExecute to
     * choose the try-again layout.
     */
    private Exception mException = null;

    /**
     * 0-> Tag list
     **/
    private int callingFrom;
    Context context;
    GILL_SANS_REGULAR_TextView textActionbarTitle;

    View layout_AlertTryagain, layout_Network;
    ImageButton btn_refresh, btn_refresh_network;
    private LinearLayout layoutTag;
    TagAdapter adapter;

    private GILL_SANS_REGULAR_EditText editTextSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settag);
        ZingApplication.showLogs(LOG_TAG, "<-------------- started.");
        context = this;
        init();
    }

    private void init() {

        layout_AlertTryagain = findViewById(R.id.layout_AlertTryagain);
        btn_refresh = (ImageButton) layout_AlertTryagain
                .findViewById(R.id.btn_refresh);

        layout_Network = findViewById(R.id.layout_Network);
        btn_refresh_network = (ImageButton) layout_Network
                .findViewById(R.id.btn_refresh_network);

        listViewTag = (ListView) findViewById(R.id.listViewTag);
        editTextSearch = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextSearch);
        layoutTag = (LinearLayout) findViewById(R.id.layoutTag);
        textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
        btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
        btnRight = (ImageButton) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.INVISIBLE);

        textActionbarTitle.setText(getString(R.string.settag));

        listViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Returns the id of the tag at the clicked position in arrayListTag, then closes
                // so the caller receives it with result code 200.
                Intent intent = new Intent();
                intent.putExtra("tagId", arrayListTag.get(position).getTagId());
                setResult(200, intent);
                finish();
            }
        });

        editTextSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The query is lowercased with the default locale before filtering. The list is
                // shown only when the filter leaves at least one entry, so text that matches
                // nothing hides it.
                adapter.filter(editTextSearch.getText().toString().toLowerCase(Locale.getDefault()));
                if (adapter.list.size() > 0)
                    listViewTag.setVisibility(View.VISIBLE);
                else
                    listViewTag.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnDrawer.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        btn_refresh_network.setOnClickListener(this);

        // Set before the first request and not changed afterwards.
        callingFrom = 0;

        if (AppUtility.isNetworkAvailable(SearchHangoutTagActivity.this)) {
            new DoWork(SearchHangoutTagActivity.this, "", "", true).execute();
        } else {
            // Without a connection only the network panel, with its refresh button, is visible,
            // alongside an alert.
            layoutTag.setVisibility(View.GONE);
            layout_AlertTryagain.setVisibility(View.GONE);
            layout_Network.setVisibility(View.VISIBLE);
            AppUtility.ShowAlertDialog(SearchHangoutTagActivity.this,
                    getString(R.string.app_name),
                    getString(R.string.network_not_available),
                    getString(R.string.label_ok), "", false, false, 0);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Both refresh buttons rerun the same tag list request; the visible panels change only
            // when onPostExecute handles the result.
            case R.id.btn_refresh:
                if (AppUtility.isNetworkAvailable(SearchHangoutTagActivity.this)) {
                    new DoWork(SearchHangoutTagActivity.this, "", "", true)
                            .execute();
                } else {
                    AppUtility.ShowAlertDialog(
                            SearchHangoutTagActivity.this,
                            getString(R.string.app_name),
                            getString(R.string.network_not_available),
                            getString(R.string.label_ok), "", false, false, 0);
                }
                break;
            case R.id.btnDrawer:
                finish();
                break;
            case R.id.btn_refresh_network:
                if (AppUtility
                        .isNetworkAvailable(SearchHangoutTagActivity.this)) {
                    new DoWork(SearchHangoutTagActivity.this, "", "", true)
                            .execute();
                } else {
                    AppUtility.ShowAlertDialog(
                            SearchHangoutTagActivity.this,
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
    public void onPreExecute(String title, String msg, boolean shown) {
        if (mJsonParser == null)
            mJsonParser = new JSONParser();
        // Cleared before each load so that a retry replaces the previous tags instead of appending
        // to them.
        arrayListTag.clear();

    }

    @Override
    public void onPostExecute() {
        if (mException == null) {

            if (DataConstant.isServerResponse) {
                System.out.println(" Server Response is True");
                // Reset after reading so the next request starts from false unless it succeeds.
                DataConstant.isServerResponse = false;

                layoutTag.setVisibility(View.VISIBLE);
                layout_AlertTryagain.setVisibility(View.GONE);
                layout_Network.setVisibility(View.GONE);

                switch (callingFrom) {

                    case 0: // Tag list

                        // The list is hidden after loading and appears only once the user types
                        // text that matches. Both branches build a new adapter over arrayListTag,
                        // even when it is empty, so the watcher has an adapter to filter after any
                        // successful load.
                        listViewTag.setVisibility(View.GONE);

                        if (arrayListTag.size() > 0) {
                            adapter = new TagAdapter(SearchHangoutTagActivity.this, arrayListTag);
                            listViewTag.setAdapter(adapter);
                        } else {
                            adapter = new TagAdapter(SearchHangoutTagActivity.this, arrayListTag);
                            listViewTag.setAdapter(adapter);
                        }

                        break;
                }

            } else {
                // A false response shows an alert only when MSG_SERVER is non-empty;
                // doInBackground here empties it before each request.
                if (!DataConstant.MSG_SERVER.equals("")) {

                    AppUtility.ShowAlertDialog(
                            SearchHangoutTagActivity.this,
                            getString(R.string.label_alert),
                            DataConstant.MSG_SERVER,
                            getString(R.string.label_ok), "", false, false, 0);
                }

            }

        } else {

            // Any exception, whether from the network or a missing JSON field, switches to the
            // try-again panel, whose btn_refresh repeats the request.
            layoutTag.setVisibility(View.GONE);
            layout_AlertTryagain.setVisibility(View.VISIBLE);
            layout_Network.setVisibility(View.GONE);

        }
    }

    @Override
    public void doInBackground(ProgressDialog dialog) {
        mException = null;
        DataConstant.MSG_SERVER = "";
        String URL = "";
        JSONObject json;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        switch (callingFrom) {
            case 0: // Tag list

                params.clear();
                params = DataConstant.getGetTagListParameter();
                // The parameters from DataConstant.getGetTagListParameter are sent as a POST, and
                // the reply is expected to carry "response" and a "tagList" array.
                URL = "http://www.app-server.example/get-tag-list";
                break;

        }

        try {
            json = mJsonParser.makeHttpRequest(URL, "POST", params);
            Log.e("response", json.toString());
            // Only a response field that renders as "true" counts as success. Anything else leaves
            // isServerResponse false and adds no tags.
            if (json.opt("response").toString().equals("true")) {

                switch (callingFrom) {
                    case 0: // Tag list
                        // getJSONArray throws when "tagList" is missing, so an absent list goes to
                        // the catch rather than to the null check.
                        JSONArray jsonArray = json.getJSONArray("tagList");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectTag = jsonArray
                                        .getJSONObject(i);
                                TagBean bean = new TagBean();
                                // Every tag object must carry tag_id, tag_name, tag_status and
                                // user_id. A missing one throws and stops the loop, leaving the
                                // tags read so far in arrayListTag while onPostExecute shows the
                                // try-again panel.
                                bean.setTagId(jsonObjectTag.getString("tag_id"));
                                bean.setTagName(jsonObjectTag.getString("tag_name"));
                                bean.setTagStatus(jsonObjectTag.getString("tag_status"));
                                bean.setUserId(jsonObjectTag.getString("user_id"));
                                arrayListTag.add(bean);
                            }
                        }
                        break;

                }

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

    /**
     * Shared between doInBackground, which adds to it, and the UI code, which clears it, hands it
     * to TagAdapter and reads it on item click. It is created once with the activity and reused
     * across retries.
     */
    ArrayList<TagBean> arrayListTag = new ArrayList<TagBean>();
    private String list_token = " ";
    private String list_type = "";

}
