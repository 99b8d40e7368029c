/*
 * Shows the notifications fetched from a server in a list, and opens a profile screen or a
 * purchase screen when an entry is tapped. onCreateView wires the list, the adapter and two
 * refresh buttons. onViewCreated and either refresh button start a DoWork task with this fragment
 * as its AsyncTaskListener, or show the no-network panel when offline. doInBackground posts the
 * request, parses the entries into arrayListLoaded and sets the shared DataConstant flags.
 * onPostExecute then either swaps the entries into the list the adapter holds or shows the retry
 * panel.
 */
package com.torletec.zing.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torletec.zing.R;
import com.torletec.zing.activity.MainActivity;
import com.torletec.zing.activity.InAppPurchaseActivity;
import com.torletec.zing.activity.UserProfileActivity;
import com.torletec.zing.adapter.NotificationAdapter;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.model.NotificationBean;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNotification extends Fragment implements View.OnClickListener,AsyncTaskListener {

	/**
	 * Created on first use in onPreExecute and reused by later loads; doInBackground dereferences
	 * it, so onPreExecute has to run before it.
	 */
	private JSONParser mJsonParser = null;
	/**
	 * Cleared at the start of each doInBackground and set by any exception there; onPostExecute
	 * uses it to pick between the result views and the retry panel.
	 */
	private Exception mException = null;
	Context context;
	View v;
	ImageButton btn_refresh,btn_refresh_network;
	ListView listviewnotification;
	NotificationAdapter adapter;
	View layout_AlertTryagain,layout_Network;
	ArrayList<NotificationBean> arrayListNotification = new ArrayList<>();
	// Filled by doInBackground; onPostExecute puts it into arrayListNotification.
	ArrayList<NotificationBean> arrayListLoaded;
	/**
	 * Passed to DataConstant.getNotoficationListParameter on each load; no code in this class
	 * changes it from the empty string.
	 */
	private String list_token="";

	public FragmentNotification() {

	}

	/**
	 * Stores type in the argument bundle under the key "type".
	 */
	public static FragmentNotification newInstance(int type) {
		FragmentNotification f = new FragmentNotification();
		Bundle args = new Bundle();
		args.putInt("type", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params are not resolved against container.
		v = inflater.inflate(R.layout.fragment_notification, null);
		context = getActivity();
		init(v);
		return v;
	}
	/**
	 * Dereferences MainActivity's static title and button views, so those must already be set
	 * before this fragment's view is created.
	 */
	private void init(View v) {
		listviewnotification = (ListView)v.findViewById(R.id.listviewnotification);
		layout_AlertTryagain = v.findViewById(R.id.layout_AlertTryagain);
		btn_refresh=(ImageButton)layout_AlertTryagain.findViewById(R.id.btn_refresh);
		layout_Network = v.findViewById(R.id.layout_Network);
		btn_refresh_network = (ImageButton)layout_Network.findViewById(R.id.btn_refresh_network);
		MainActivity.textActionbarTitle.setText(R.string.notification);
		MainActivity.btnDrawer.setVisibility(View.INVISIBLE);
		MainActivity.btnRight.setVisibility(View.INVISIBLE);
		// The adapter holds this same list, so it changes only on the main thread.
		adapter = new NotificationAdapter(getActivity(), arrayListNotification);
		listviewnotification.setAdapter(adapter);
		btn_refresh.setOnClickListener(this);
		btn_refresh_network.setOnClickListener(this);
		listviewnotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the VIP flag that doInBackground stores from each successful response;
				// position indexes arrayListNotification, which is the same list the adapter
				// shows.
				if(AppPreferences.getInstance().getUserIsVip())
				{
					ArrayList<HashMap<String, String>> userAboutList = new ArrayList<>();
					Intent intentProfile = new Intent(getActivity(), UserProfileActivity.class);
					intentProfile.putExtra("friendId",arrayListNotification.get(position).getUserId());
					startActivity(intentProfile);
				}else {
					Intent intent_Unlock = new Intent(getActivity(),InAppPurchaseActivity.class);
					startActivity(intent_Unlock);
				}
			}
		});
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loads here rather than in onCreateView because onPostExecute touches the list and the
		// panels that init has just found.
		if (AppUtility.isNetworkAvailable(getActivity())) {
			new DoWork(FragmentNotification.this, "", "", true, getActivity()).execute();
		} else {
			listviewnotification.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.GONE);
			layout_Network.setVisibility(View.VISIBLE);
			AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert),
					getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
		}
	}
	@Override
	public void onClick(View v) {
		// Both refresh buttons repeat the same check: reload when online, otherwise hide the list
		// and the retry panel, show the network panel and raise an alert.
		switch(v.getId()){
			case R.id.btn_refresh:
				if (AppUtility.isNetworkAvailable(getActivity())) {
					new DoWork(FragmentNotification.this, "", "", true, getActivity()).execute();
				} else {
					listviewnotification.setVisibility(View.GONE);
					layout_AlertTryagain.setVisibility(View.GONE);
					layout_Network.setVisibility(View.VISIBLE);
					AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert),
							getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
				}
				break;
			case R.id.btn_refresh_network:
				if (AppUtility.isNetworkAvailable(getActivity())) {
					new DoWork(FragmentNotification.this, "", "", true, getActivity()).execute();
				} else {
					listviewnotification.setVisibility(View.GONE);
					layout_AlertTryagain.setVisibility(View.GONE);
					layout_Network.setVisibility(View.VISIBLE);
					AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert),
							getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
				}
				break;
			default:
				break;
		}
	}
	@Override
	public void onPreExecute(String title, String msg, boolean shown) {
		if (mJsonParser == null) {
			mJsonParser = new JSONParser();
		}
	}
	/**
	 * Runs off the main thread, so it only fills arrayListLoaded and the shared DataConstant
	 * fields; the shown list and views change in onPostExecute.
	 */
	@Override
	public void doInBackground(ProgressDialog dialog) {
		mException = null;
		DataConstant.MSG_SERVER = "";
		arrayListLoaded = new ArrayList<>();

		JSONArray jsonArray;
		List<NameValuePair> params = DataConstant.getNotoficationListParameter(list_token);
		try {
			@SuppressWarnings("static-access")
			JSONObject json = mJsonParser.makeHttpRequest("https://www.notifyapp.example/notification-list", "POST", params);
			Log.e("response",json.toString());

			// opt returns null for a missing "response" key, so toString then throws, and the
			// catch below turns that into the retry panel. Comparing the text accepts both a JSON
			// true and the string "true".
			if (json.opt("response").toString().equals("true")) {
				jsonArray = json.getJSONArray("user_list");

				// Only the exact string "0" gives false; "1" or any other value gives true. A
				// missing key throws JSONException, which fails the whole load.
				AppPreferences.getInstance().setUserIsVip(json.getString("is_vip").equals("0")?false:true);

				// Each load is parsed in full; onPostExecute then replaces the shown entries.
				if (jsonArray != null && jsonArray.length() > 0) {
					JSONObject jsonObjectNotification;
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObjectNotification = jsonArray.getJSONObject(i);
						NotificationBean bean = new NotificationBean();

						bean.setIsOnline(jsonObjectNotification.getString("is_online").equals("0")?false:true);
						bean.setIsMutual(jsonObjectNotification.getString("isMutual").equals("0")?false:true);
						bean.setLikeStatus(jsonObjectNotification.getString("likeStatus").equals("0")?false:true);
						bean.setUserCountry(jsonObjectNotification.getString("user_country"));
						bean.setUserCity(jsonObjectNotification.getString("user_city"));
						bean.setUserId(jsonObjectNotification.getString("user_list_id"));
						bean.setMiles(jsonObjectNotification.getString("miles"));
						bean.setUserAge(jsonObjectNotification.getString("user_age"));
						bean.setUserFullName(jsonObjectNotification.getString("user_fullname"));
						bean.setUserProfilePic(jsonObjectNotification.getString("user_profile_pic"));
						bean.setNotificationText(jsonObjectNotification.getString("noti_txt"));
						// Splits on whitespace, so a value "A B" gives [A, B]. A value with no
						// whitespace has no index 1 and throws, which is caught below and makes
						// the whole load fail.
						String dateTimeString[] = jsonObjectNotification.getString("noti_date").split("\\s");
						System.out.println("dateTimeString " + dateTimeString[0]);
						bean.setNotificationDate(AppUtility.formatNotificationDate(dateTimeString[0]));
						bean.setNotificationTime(AppUtility.formatNotificationTime(dateTimeString[1]));
						arrayListLoaded.add(bean);
					}
				}
				DataConstant.isServerResponse = true;
			} else {
				// A failed response with no "message" key throws here as well and ends in the
				// retry panel instead of an alert.
				DataConstant.MSG_SERVER = json.opt("message").toString();
				DataConstant.isServerResponse = false;
			}

		} catch (Exception e) {
			// Any failure, whether network, a missing key or a bad date, lands here.
			// arrayListLoaded may be part filled, but onPostExecute ignores it when mException is
			// set.
			mException = e;
			System.out.println("Exception Got  " + mException);
		}

	}
	@Override
	public void onPostExecute() {
		if (mException == null) {
			if (DataConstant.isServerResponse) {
				System.out.println(" Server Response is True");
				// The flag is a shared static, so it is reset after use to keep a later reader
				// from seeing this load's true.
				DataConstant.isServerResponse = false;
				// Clear then addAll replaces the entries, so a successful response with an empty
				// user_list empties the shown list.
				arrayListNotification.clear();
				arrayListNotification.addAll(arrayListLoaded);
				adapter.notifyDataSetChanged();
				listviewnotification.setVisibility(View.VISIBLE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.GONE);
			} else {
				// On a false response the previous entries and the panel visibility stay as they
				// were.
				adapter.notifyDataSetChanged();
				// An empty message means nothing to report, so no dialog is shown; nor is one
				// once the fragment has left its activity.
				if (isAdded() && !DataConstant.MSG_SERVER.equals("")) {
					AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert), DataConstant.MSG_SERVER,
							getString(R.string.label_ok), "", false, false, 0);
				}
			}
		}else{
			// On an exception the list is hidden and the retry panel is shown; its btn_refresh
			// starts a new load.
			listviewnotification.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.VISIBLE);
			layout_Network.setVisibility(View.GONE);
		}
	}

	@Override
	public void onProgressUpdate() {
	}

	/**
	 * Cancellation does nothing here, so the list and the panels keep their current state.
	 */
	@Override
	public void onCancelled() {
	}
}
