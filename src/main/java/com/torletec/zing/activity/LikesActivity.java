/*
 * Shows three like lists chosen by a radio group: mutual matches, people the user likes, and
 * people who like the user. A first launch, a tab change or a refresh tap sets list_type and, if
 * the network is up, starts a DoWork task with this activity as its listener. onPreExecute clears
 * the list, doInBackground posts list_token and list_type and parses the reply into LikesBean
 * rows, and onPostExecute copies them into the adapter's list or shows an alert or the retry
 * panel. Outcome flags and the server message pass between these callbacks through static
 * DataConstant fields, and the VIP flag saved from each reply decides whether the Likes You tab
 * leads to profiles or to the purchase screen.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.adapter.LikesAdapter;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.model.LikesBean;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LikesActivity extends Activity implements View.OnClickListener, AsyncTaskListener, RadioGroup.OnCheckedChangeListener {
	
	private static final String LOG_TAG = LikesActivity.class.getSimpleName();
	
	GILL_SANS_REGULAR_TextView textActionbarTitle;
	ImageButton btnDrawer;
	ListView listViewLikes;
	RadioGroup radioGroupLikes;
	/**
	 * Created lazily in onPreExecute; doInBackground uses it without a null check, so it relies on
	 * onPreExecute having run first.
	 */
	private JSONParser mJsonParser = null;
	/**
	 * Cleared at the start of doInBackground and set when the request or parsing throws;
	 * onPostExecute uses it to choose the retry panel over the list.
	 */
	private Exception mException = null;

	LikesAdapter adapter;
	/**
	 * Handed to the adapter in initialization and only changed in place with clear and addAll,
	 * each time followed by notifyDataSetChanged.
	 */
	ArrayList<LikesBean> arrayListLikes = new ArrayList<LikesBean>();
	// Filled by doInBackground; moved into arrayListLikes on the main thread in onPostExecute.
	ArrayList<LikesBean> arrayListLoaded;
	
	View layout_AlertTryagain, layout_Network;
	ImageButton btn_refresh, btn_refresh_network;
	/**
	 * Sent unchanged with every like-list request; nothing in this class reassigns it.
	 */
	private String list_token = " ";
	/**
	 * Tab selector sent to the server: "3" for matches, "2" for the You Like tab, "1" for the
	 * Likes You tab, set before each load starts.
	 */
	private String list_type = "";
	private int callingFrom;
	private RelativeLayout btn_UnlockAll;
	private LinearLayout layoutUnlock;
	
	/**
	 * Static, so one value is shared by all instances; true only while the Likes You tab is
	 * selected, and reset to false in initialization and by the other two tabs.
	 */
	public static boolean likeType = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.MOVE;
		setContentView(R.layout.activity_likes);
		
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");
		initialization();
		
		listViewLikes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes arrayListLikes, the list handed to the adapter. On the
				// Likes You tab only VIP users reach a profile; everyone else is sent to the
				// purchase screen instead.
				switch (radioGroupLikes.getCheckedRadioButtonId()) {
				case R.id.radioMatches:
					Intent intentMatch = new Intent(LikesActivity.this, UserProfileActivity.class);
					intentMatch.putExtra("friendId", arrayListLikes.get(position).getUserId());
					startActivity(intentMatch);
					break;
				case R.id.radioYouLike:
					Intent intentYouLike = new Intent(LikesActivity.this, UserProfileActivity.class);
					intentYouLike.putExtra("friendId", arrayListLikes.get(position).getUserId());
					startActivity(intentYouLike);
					break;
				case R.id.radioLikesYou:
					if(AppPreferences.getInstance().getUserIsVip()){
						Intent intentLikesYou = new Intent(LikesActivity.this, UserProfileActivity.class);
						intentLikesYou.putExtra("friendId", arrayListLikes.get(position).getUserId());
						startActivity(intentLikesYou);
					}else{
						Intent intent_Unlock = new Intent(LikesActivity.this, InAppPurchaseActivity.class);
						startActivity(intent_Unlock);
					}
				}
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on each resume from the stored VIP flag, so coming back from the purchase
		// screen reflects any change to that flag; the other tabs keep the banner hidden.
		switch (radioGroupLikes.getCheckedRadioButtonId()) {
		case R.id.radioLikesYou:
			if(AppPreferences.getInstance().getUserIsVip()){
				layoutUnlock.setVisibility(View.GONE);				
			}else{
				layoutUnlock.setVisibility(View.VISIBLE);				
			}
			break;
		}
	}
	
	
	
	private void initialization() {
		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
		
		textActionbarTitle.setText(getString(R.string.likes));
		layout_AlertTryagain = findViewById(R.id.layout_AlertTryagain);
		btn_refresh = (ImageButton) layout_AlertTryagain.findViewById(R.id.btn_refresh);
		layout_Network = findViewById(R.id.layout_Network);
		btn_refresh_network = (ImageButton) layout_Network.findViewById(R.id.btn_refresh_network);
		
		listViewLikes = (ListView) findViewById(R.id.listViewLikes);
		radioGroupLikes = (RadioGroup) findViewById(R.id.radioGroupLikes);
		
		layoutUnlock = (LinearLayout) findViewById(R.id.layoutUnlock);
		btn_UnlockAll = (RelativeLayout) findViewById(R.id.btn_UnlockAll);
		
		likeType= false;
		
		adapter = new LikesAdapter(this, arrayListLikes);
		listViewLikes.setAdapter(adapter);
		
		btnDrawer.setOnClickListener(this);
		btn_UnlockAll.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		btn_refresh_network.setOnClickListener(this);
		radioGroupLikes.setOnCheckedChangeListener(this);
		
		list_type = "3"; // Initial list type 3 means mutual likes
		
		// First load happens here. Without a network the list and retry panel are hidden, the
		// network panel is shown and an alert is raised, the same fallback every later load
		// trigger uses.
		if (AppUtility.isNetworkAvailable(LikesActivity.this)) {
			new DoWork(LikesActivity.this,  "", "",true).execute();
		}else {
			listViewLikes.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.GONE);
			layout_Network.setVisibility(View.VISIBLE);
			 AppUtility.ShowAlertDialog(LikesActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false,false, 0);
				
		}
	}


	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.btn_UnlockAll:
				Intent intent_Unlock = new Intent(LikesActivity.this, InAppPurchaseActivity.class);
				startActivity(intent_Unlock);
				break;
				
			// Both refresh buttons reload the currently selected list, since list_type keeps its
			// last value.
			case R.id.btn_refresh:
				if (AppUtility.isNetworkAvailable(LikesActivity.this)) {
					new DoWork(LikesActivity.this,  "", "",true).execute();
				}else{
					listViewLikes.setVisibility(View.GONE);
					layout_AlertTryagain.setVisibility(View.GONE);
					layout_Network.setVisibility(View.VISIBLE);
					AppUtility.ShowAlertDialog(LikesActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false,false, 0);
				}
				break;
			
			// The drawer button closes this screen rather than opening a drawer.
			case R.id.btnDrawer:
				finish();
				break;
				
			case R.id.btn_refresh_network:
				if (AppUtility.isNetworkAvailable(LikesActivity.this)) {
					new DoWork(LikesActivity.this,  "", "",true).execute();
				}else {
					listViewLikes.setVisibility(View.GONE);
					layout_AlertTryagain.setVisibility(View.GONE);
					layout_Network.setVisibility(View.VISIBLE);
					AppUtility.ShowAlertDialog(LikesActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false,false, 0);
				}
				break;
			default:
				break;
	
		}		
	}
	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{		
		// Each case sets list_type before starting DoWork, because doInBackground reads it when
		// building the request parameters.
		switch (checkedId) 
		{
		
			case R.id.radioMatches:
				layoutUnlock.setVisibility(View.GONE);
				likeType= false;
				list_type = "3";
				if (AppUtility.isNetworkAvailable(LikesActivity.this)) {
					new DoWork(LikesActivity.this,  "", "",true).execute();
				}else{
					listViewLikes.setVisibility(View.GONE);
					layout_AlertTryagain.setVisibility(View.GONE);
					layout_Network.setVisibility(View.VISIBLE);
					AppUtility.ShowAlertDialog(LikesActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false,false, 0);
				}
				break;
				
			case R.id.radioYouLike:
				layoutUnlock.setVisibility(View.GONE);
				likeType= false;
				list_type = "2";
				if (AppUtility.isNetworkAvailable(LikesActivity.this)) {
					new DoWork(LikesActivity.this,  "", "",true).execute();
				}else{
					listViewLikes.setVisibility(View.GONE);
					layout_AlertTryagain.setVisibility(View.GONE);
					layout_Network.setVisibility(View.VISIBLE);
					 AppUtility.ShowAlertDialog(LikesActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false,false, 0);
					
				}
				
				break;
			// Banner visibility follows the VIP flag saved by the last reply; the reply to this
			// load updates the stored flag, but the banner only changes on the next resume or tab
			// change.
			case R.id.radioLikesYou:
				if(AppPreferences.getInstance().getUserIsVip()){
					layoutUnlock.setVisibility(View.GONE);
					
				}else{
					layoutUnlock.setVisibility(View.VISIBLE);
				}
				list_type = "1";
				likeType= true;
				if (AppUtility.isNetworkAvailable(LikesActivity.this)) {
					new DoWork(LikesActivity.this,  "", "",true).execute();
				}else {
					listViewLikes.setVisibility(View.GONE);
					layout_AlertTryagain.setVisibility(View.GONE);
					layout_Network.setVisibility(View.VISIBLE);
					AppUtility.ShowAlertDialog(LikesActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false,false, 0);
				}
				break;
		}
	}


	@Override
	public void onPreExecute(String title, String msg, boolean isShown) {
		if (mJsonParser == null) {
			mJsonParser = new JSONParser();
		}
		// Clearing here empties the screen while loading, so a failed or rejected load leaves the
		// list empty rather than showing the previous tab's rows.
		arrayListLikes.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPostExecute() {
		// Three outcomes: no exception with the success flag set shows the loaded rows; no
		// exception without it keeps the list empty and shows the server message if there is one;
		// an exception swaps the list for the retry panel.
		if (mException == null) {
			if (DataConstant.isServerResponse) {
				System.out.println(" Server Response is True");
				// The shared flag is reset once consumed so a later load does not see a stale
				// true.
				DataConstant.isServerResponse = false;
				arrayListLikes.clear();
				arrayListLikes.addAll(arrayListLoaded);
				adapter.notifyDataSetChanged();
				listViewLikes.setVisibility(View.VISIBLE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.GONE);
				
			} else {
				adapter.notifyDataSetChanged();
				if(!DataConstant.MSG_SERVER.equals(""))
				AppUtility.ShowAlertDialog(LikesActivity.this, getString(R.string.label_alert), DataConstant.MSG_SERVER,getString(R.string.label_ok), "", false, false, 0);
			}
		}else{
			listViewLikes.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.VISIBLE);
			layout_Network.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCancelled() {
		
		
	}

	@Override
	public void onProgressUpdate() {
		
	}

	@Override
	public void doInBackground(ProgressDialog dialog) {
		// Per-request state is reset first: the exception, the shared server message and a fresh
		// arrayListLoaded, so nothing from an earlier load carries into this one.
		mException = null;
		JSONObject json;
		DataConstant.MSG_SERVER = "";
		arrayListLoaded = new ArrayList<LikesBean>();
		List<NameValuePair> params = DataConstant.getLikeListParameter(
				list_token, list_type);
		try {
			json = mJsonParser.makeHttpRequest("http://www.app-server.example/like-list",
					"POST", params);
			Log.e("response", json.toString());

			// Only the exact string "true" counts as success; any other value takes the message
			// branch.
			if (json.opt("response").toString().equals("true")) {
				JSONArray jsonArray = json.getJSONArray("user_list");
				// The account's VIP flag is saved on every successful reply, before any row is
				// parsed.
				AppPreferences.getInstance().setUserIsVip(!json.getString("is_vip").equals("0"));
				if (jsonArray != null) {
					int len = jsonArray.length();
					JSONObject jsonObjectUser;
					LikesBean bean;
					for (int i = 0; i < len; i++) {
						jsonObjectUser = jsonArray.getJSONObject(i);
						bean = new LikesBean();

						// Each flag is true for any value other than "0": "1" gives true, "0"
						// gives false, and an empty string also gives true. A missing key makes
						// getString throw, which sends the whole load into the exception path.
						bean.setIsOnline(!jsonObjectUser.getString("is_online").equals("0"));
						bean.setIsVip(!jsonObjectUser.getString("is_vip").equals("0"));
						bean.setLikeStatus(!jsonObjectUser.getString("likeStatus").equals("0"));
						bean.setUserStatus(jsonObjectUser.getString("status"));

						bean.setUserCity(jsonObjectUser.getString("user_city"));
						// This value becomes the friendId extra passed to the profile screen when
						// the row is tapped.
						bean.setUserId(jsonObjectUser.getString("user_list_id"));
						bean.setMiles(jsonObjectUser.getString("miles"));
						bean.setUserAge(jsonObjectUser.getString("user_age"));
						bean.setUserFullName(jsonObjectUser.getString("user_fullname"));
						bean.setUserProfilePic(jsonObjectUser.getString("user_profile_pic"));
						bean.setLikeTime(jsonObjectUser.getString("likeTime"));
						bean.setMutual(!jsonObjectUser.getString("isMutual").equals("0"));
						arrayListLoaded.add(bean);
					}
				}
				DataConstant.isServerResponse = true;
			}else{
				DataConstant.MSG_SERVER = json.opt("message").toString();
				DataConstant.isServerResponse = false;
			}
		} catch (Exception e) {
			mException = e;
			System.out.println("Exception Got  " + mException);
		}
	}
}
