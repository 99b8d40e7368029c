/*
 * Shows a list of hangout posts and lets the user reload it, filter it by tag, like or report a
 * post, open comments, profiles or images, and start a new post. Each network action first sets
 * callingFrom (0 full list, 1 like, 2 tag filter, R.id.textReportPost report) and, for like and
 * report, pos, then hands this fragment to DoWork as its AsyncTaskListener. doInBackground picks
 * the endpoint and parameters from callingFrom and parses the JSON reply into arrayListLoaded or
 * DataConstant.MSG_SERVER, setting the static DataConstant.isServerResponse. onPostExecute reads
 * the same callingFrom and pos to update arrayListHangout, the adapter and MainActivity's static
 * action bar buttons, so changing those fields while a request runs changes how its result is
 * applied.
 */
package com.torletec.zing.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torletec.zing.R;
import com.torletec.zing.activity.GalleryActivity;
import com.torletec.zing.activity.HangoutCommentActivity;
import com.torletec.zing.activity.MainActivity;
import com.torletec.zing.activity.PostHangoutActivity;
import com.torletec.zing.activity.SearchHangoutTagActivity;
import com.torletec.zing.activity.UserProfileActivity;
import com.torletec.zing.adapter.HangoutAdapter;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.listner.CustomButtonListener;
import com.torletec.zing.model.HangoutBean;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHangout extends Fragment implements View.OnClickListener,
		AsyncTaskListener
		,CustomButtonListener ,SwipyRefreshLayout.OnRefreshListener
{
	/**
	 * Root view inflated in onCreateView and passed to init.
	 */
	View v;
	/**
	 * Tag sent by the callingFrom 2 request; set either from the search screen's result or from a
	 * tapped tag in a row.
	 */
	private String tagId;
	Context context;
	HangoutAdapter adapter;
	Dialog dialog;
	ListView listViewHangout;
	/**
	 * Adapter position of the row last passed to onButtonClick; read by the like and report
	 * requests, their result handling in onPostExecute, and the comment dialog.
	 */
	private int pos;
	private SwipyRefreshLayout swipyrefreshlayout;
	/**
	 * Delay in milliseconds before the swipe refresh indicator is hidden in onRefresh.
	 */
	public static final int DISMISS_TIMEOUT = 2000;
	/**
	 * Created lazily in onPreExecute, so doInBackground needs onPreExecute to have run first; if
	 * it is still null the request throws inside the try block and ends up as mException.
	 */
	private JSONParser mJsonParser = null;
	/**
	 * Cleared at the start of each doInBackground; a non-null value makes onPostExecute show the
	 * try-again panel instead of the list.
	 */
	private Exception mException = null;
	/**
	 * Selects both the request built in doInBackground and the way onPostExecute applies its
	 * result; must be set before each DoWork is started.
	 */
	private int callingFrom;
	/**
	 * List the adapter holds by reference; its contents are replaced with clear and addAll rather
	 * than assigning a new list, so the adapter keeps seeing the same object.
	 */
	ArrayList<HangoutBean> arrayListHangout=new ArrayList<HangoutBean>();
	/**
	 * New list built on every doInBackground; copied into arrayListHangout by onPostExecute for
	 * callingFrom 0 and 2.
	 */
	ArrayList<HangoutBean> arrayListLoaded;
	/**
	 * Sent with each full-list request; no code here changes it from this single-space value.
	 */
	private String list_token =" ";
	/**
	 * Alternative panels to the list: one for a failed request, one for no network; the code shows
	 * at most one of them alongside a hidden list.
	 */
	View layout_AlertTryagain, layout_Network;
	ImageButton btn_refresh, btn_refresh_network;
	public FragmentHangout() {

		super();
	} 

	/**
	 * Stores the type under the "type" argument key; nothing in this class reads it back.
	 */
	public static FragmentHangout newInstance(int type) {
		FragmentHangout fragment = new FragmentHangout();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the layout is not attached here; the returned view is
		// attached by the fragment machinery.
		v = inflater.inflate(R.layout.fragment_hangout, null);
		context = getActivity();
		init(v);
		return v;
	}

	/**
	 * Points MainActivity's shared action bar controls at this fragment; btnDrawer's tag "search"
	 * marks search mode, while "back" (set after a tag filter) marks a filtered list.
	 */
	private void init(View v) {

		MainActivity.textActionbarTitle.setText(R.string.hangout);
		MainActivity.btnDrawer.setVisibility(View.VISIBLE);
		MainActivity.btnRight.setVisibility(View.VISIBLE);
		MainActivity.btnDrawer.setTag("search");
		layout_AlertTryagain=v.findViewById(R.id.layout_AlertTryagain);
		btn_refresh = (ImageButton) layout_AlertTryagain.findViewById(R.id.btn_refresh);
		layout_Network=v.findViewById(R.id.layout_Network);
		btn_refresh_network = (ImageButton) layout_Network.findViewById(R.id.btn_refresh_network);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			MainActivity.btnRight.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.ic_plus_hangout));
			MainActivity.btnDrawer.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.ic_search));
		} else {
			MainActivity.btnRight.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.ic_plus_hangout));
			MainActivity.btnDrawer.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.ic_search));
		}
		// The adapter wraps arrayListHangout directly, so every change to that list must be
		// followed by notifyDataSetChanged.
		listViewHangout = (ListView) v.findViewById(R.id.listViewHangout);
		swipyrefreshlayout = (SwipyRefreshLayout) v.findViewById(R.id.swipyrefreshlayout);
		// Registering this fragment as the custom listener routes row taps to onButtonClick with
		// the row position.
		adapter=new HangoutAdapter(getActivity(), arrayListHangout);
		listViewHangout.setAdapter(adapter);
		adapter.setCustomListener(this);
		MainActivity.btnRight.setOnClickListener(this);
		MainActivity.btnDrawer.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		btn_refresh_network.setOnClickListener(this);
		swipyrefreshlayout.setOnRefreshListener(this);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Initial load of the full list once the view exists; without network the list is hidden
		// and the network panel shown.
		callingFrom = 0;
		if (AppUtility.isNetworkAvailable(getActivity())) {
			new DoWork(this,"","",true,getActivity()).execute();
		} else {
			listViewHangout.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.GONE);
			layout_Network.setVisibility(View.VISIBLE);
			AppUtility.ShowAlertDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.network_not_available),
					getString(R.string.label_ok), "", false, false, 0);
		}
	}

	@Override
	public void onClick(View v) {

		// Single dispatcher for action bar buttons, the retry buttons and the buttons inside the
		// post dialog, told apart by view id.
		switch (v.getId()) {
		case R.id.btn_refresh:
			callingFrom = 0;
			if (AppUtility.isNetworkAvailable(getActivity())) {
				new DoWork(this,"","",true,getActivity()).execute();
			} else {
				AppUtility.ShowAlertDialog(getActivity(),
						getString(R.string.app_name),
						getString(R.string.network_not_available),
						getString(R.string.label_ok), "", false, false, 0);
			}
			break;
		case R.id.btnDrawer:
			// The tag decides the drawer button's role: "search" opens tag search, anything else
			// (set to "back" after filtering) reloads the full list.
			if(MainActivity.btnDrawer.getTag().equals("search"))
			{
				Intent intent=new Intent(getActivity(),SearchHangoutTagActivity.class);
				// Request code 200; onActivityResult branches on the result code the search screen
				// returns, not on this request code.
				startActivityForResult(intent, 200);
			}
			else
			{
				// back from a tag search: reload the full hangout list
				callingFrom = 0;
				if (AppUtility.isNetworkAvailable(getActivity())) {
					new DoWork(this,"","",true,getActivity()).execute();
				} else {
					listViewHangout.setVisibility(View.GONE);
					layout_AlertTryagain.setVisibility(View.GONE);
					layout_Network.setVisibility(View.VISIBLE);
					AppUtility.ShowAlertDialog(getActivity(),
							getString(R.string.app_name),
							getString(R.string.network_not_available),
							getString(R.string.label_ok), "", false, false, 0);
				}
			}
			break;
		case R.id.btnRight:
			showPostHangoutDialog();
			break;
		// The text, photo and live streaming buttons behave the same: close the post dialog, which
		// is the field set by showPostHangoutDialog, and open PostHangoutActivity.
		case R.id.btnText:
			dialog.dismiss();
			Intent i = new Intent(getActivity(), PostHangoutActivity.class);
			startActivityForResult(i, 203);
			break;
		case R.id.btnPhoto:
			dialog.dismiss();
			i = new Intent(getActivity(), PostHangoutActivity.class);
			startActivityForResult(i, 203);
			break;
		case R.id.btnLiveStreaming:
			dialog.dismiss();
			i = new Intent(getActivity(), PostHangoutActivity.class);
			startActivityForResult(i, 203);
			break;
		case R.id.btnCancel:
			dialog.dismiss();
			break;
		// callingFrom is left unchanged here, so this retries whichever kind of request was last
		// selected.
		case R.id.btn_refresh_network:
			if (AppUtility.isNetworkAvailable(getActivity())) {
				new DoWork(this,"","",true,getActivity()).execute();
			} else {
				AppUtility.ShowAlertDialog(getActivity(),
						getString(R.string.app_name),
						getString(R.string.network_not_available),
						getString(R.string.label_ok), "", false, false, 0);
			}
			break;
		}
	}

	/**
	 * Bottom sheet of actions for the row at pos; pos is read when an item is tapped, not when the
	 * sheet opens.
	 */
	public void showHangoutCommentDialog() {
		Holder holder = new ViewHolder(R.layout.dialog_layout_showhangout);
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(DialogPlus dialog, View view) {
				switch (view.getId()) {
				case R.id.textHangoutComment:
					dialog.dismiss();
					Intent i = new Intent(getActivity(),
							HangoutCommentActivity.class);
					i.putExtra("hangoutId",arrayListHangout.get(pos).getHangoutId());
					startActivity(i);
					break;
				case R.id.textReportPost:
					dialog.dismiss();
					// Set before starting the request so both doInBackground and onPostExecute
					// treat it as a report of the row at pos.
					callingFrom = R.id.textReportPost;
					if (AppUtility.isNetworkAvailable(getActivity())) {
						new DoWork(FragmentHangout.this,"","",true,getActivity()).execute();
					} else {
						AppUtility.ShowAlertDialog(getActivity(),
								getString(R.string.app_name),
								getString(R.string.network_not_available),
								getString(R.string.label_ok), "", false, false,
								0);
					}
					break;
				case R.id.textCancel:
					dialog.dismiss();
					break;
				}

			}
		};

		// This local DialogPlus shadows the dialog field, so the post dialog's dismiss calls in
		// onClick never touch it.
		DialogPlus dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(holder)
                .setContentBackgroundResource(R.color.transperent)
                .setMargin(10, 0, 10, 0)
                .setCancelable(false)
                .setOnClickListener(clickListener)
                .setGravity(Gravity.BOTTOM) 
                .create();
        dialog.show();
	}

	public void showPostHangoutDialog() {

		// Kept in the field so the dialog buttons, which use this fragment as their listener, can
		// dismiss it from onClick.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_layout_posthangout);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		GILL_SANS_REGULAR_TextView btnCancel = (GILL_SANS_REGULAR_TextView) dialog
				.findViewById(R.id.btnCancel);
		ImageButton btnLiveStreaming = (ImageButton) dialog
				.findViewById(R.id.btnLiveStreaming);
		ImageButton btnPhoto = (ImageButton) dialog.findViewById(R.id.btnPhoto);
		ImageButton btnText = (ImageButton) dialog.findViewById(R.id.btnText);
		btnText.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		btnLiveStreaming.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		dialog.show();

	}
	@Override
	public void onPreExecute(String title, String msg, boolean shown) {
		// The parser is made once and reused by every later request.
		if (mJsonParser == null) {
			mJsonParser = new JSONParser();
		}
	}

	@Override
	public void onPostExecute() {
		// Three outcomes: request threw (try-again panel), server answered true (apply per
		// callingFrom), or server answered otherwise (show its message if any).
		if (mException == null) {
			if (DataConstant.isServerResponse) {
				System.out.println(" Server Response is True");
				// Reset so that this static flag starts false for the next request.
				DataConstant.isServerResponse = false;
				int sdk =android.os.Build.VERSION.SDK_INT;
				switch (callingFrom) {

				case 0:
					// Full list replaces the shown rows; an empty hangout_list gives an empty
					// list.
					arrayListHangout.clear();
					arrayListHangout.addAll(arrayListLoaded);
					adapter.notifyDataSetChanged();
					// Back to search mode, undoing the "back" state a tag filter may have left.
					MainActivity.btnDrawer.setTag("search");
					if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
						MainActivity.btnDrawer.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_search));
					} else {
						MainActivity.btnDrawer.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_search));
					}
					listViewHangout.setVisibility(View.VISIBLE);
					layout_AlertTryagain.setVisibility(View.GONE);
					layout_Network.setVisibility(View.GONE);
					break;
					
					
                case R.id.textReportPost: 
                	AppUtility.showToast(getActivity(), DataConstant.MSG_SERVER);
					DataConstant.MSG_SERVER ="";
					
					// Removes the reported row locally using pos; if pos moved to another row
					// since the request started, that other row is removed.
					arrayListHangout.remove(pos);
					adapter.notifyDataSetChanged();
					break;
		        case 1://like
					AppUtility.showToast(getActivity(), DataConstant.MSG_SERVER);
					DataConstant.MSG_SERVER ="";
					
					// Marks the row liked and adds one to its count string, e.g. "12" becomes
					// "13"; Integer.parseInt throws on a non-numeric count.
					arrayListHangout.get(pos).setHangoutILiked(true); 
					arrayListHangout.get(pos).setHangoutLikes(""+(Integer.parseInt(arrayListHangout.get(pos).getHangoutLikes())+1));
					
					adapter.notifyDataSetChanged();
				break;
				
                case 2:// search Tag..
					
					arrayListHangout.clear();
					arrayListHangout.addAll(arrayListLoaded);
					adapter.notifyDataSetChanged();
					// Filtered view: the drawer button turns into a back button whose next tap
					// reloads the full list.
					MainActivity.btnDrawer.setTag("back");
					if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
						MainActivity.btnDrawer.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_back));
					} else {
						MainActivity.btnDrawer.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_back));
					}
					listViewHangout.setVisibility(View.VISIBLE);
					layout_AlertTryagain.setVisibility(View.GONE);
					layout_Network.setVisibility(View.GONE);
					break;
				

				default:
					break;
				}
			} else {
				// Server answered but not with "true"; the list is refreshed and any server
				// message shown in an alert.
				adapter.notifyDataSetChanged();
				if (!DataConstant.MSG_SERVER.equals("")) {
					AppUtility.ShowAlertDialog(
							getActivity(),
							getString(R.string.label_alert),
							DataConstant.MSG_SERVER,
							getString(R.string.label_ok), "", false, false, 0);
				}
			}
		} else {
			// Any exception in the request or parsing hides the list and shows the try-again
			// panel.
			listViewHangout.setVisibility(View.GONE);
			layout_AlertTryagain.setVisibility(View.VISIBLE);
			layout_Network.setVisibility(View.GONE);
		}
	}
	@Override
	public void onProgressUpdate() {

	}

	@Override
	public void onCancelled() {

	}
	@SuppressWarnings("static-access")
	@Override
	public void doInBackground(ProgressDialog progressDialog) {
		// Per-request state is reset first, so a previous error, list or message never carries
		// into this result.
		mException = null;
		arrayListLoaded = new ArrayList<HangoutBean>();
		DataConstant.MSG_SERVER = "";
		List<NameValuePair> params;
		params = new ArrayList<NameValuePair>();
		String URL = "";
		// callingFrom picks the parameter builder and endpoint; with another value the URL stays
		// empty.
		switch (callingFrom) {
		case 0:
			params.clear();
			params = DataConstant.getShowHangoutParameter(list_token);
			URL = "http://www.app-server.example/show-hangout";
			break;
			
		case 1:
			params.clear();
			params = DataConstant.getLikeHangoutParameter(arrayListHangout.get(pos).getHangoutId());
			URL = "http://www.app-server.example/like-hangout";
			break;
			
		case 2:
			params.clear();
			params = DataConstant.getShowHangoutByTagParameter(tagId);
			URL = "http://www.app-server.example/show-hangout-by-tag";
			break;	
			
		case R.id.textReportPost:
			params.clear();
			// Report reason is a fixed string sent with the hangout id of the row at pos.
			params = DataConstant.getReeportHangoutParameter(arrayListHangout.get(pos).getHangoutId(),"Not Like this");
			URL = "http://www.app-server.example/report-hangout";
			break;
		
		default:
			break;
		}
		try {
			JSONObject json = mJsonParser.makeHttpRequest(URL, "POST",
					params);
			Log.e("response",json.toString());

			// The response field is compared as a string, so a boolean true or the text "true"
			// both pass; a missing field gives null and the resulting exception is caught below.
			if (json.opt("response").toString().equals("true")) {

				switch (callingFrom) {
				case 0:
					JSONArray jsonArray=null;
			        jsonArray=json.getJSONArray("hangout_list");
					if (jsonArray != null && jsonArray.length() > 0)
					{
						for (int i = 0; i < jsonArray.length(); i++)
						 {
							
							JSONObject jsonObjectHangout=null;
						    jsonObjectHangout=jsonArray.getJSONObject(i);
						    
						    HangoutBean bean=new HangoutBean();
						   
						    // "0" means not liked; any other value counts as liked.
						    bean.setHangoutILiked(jsonObjectHangout.getString("hangout_i_liked").equals("0") ? false : true );
						    bean.setHangoutId(jsonObjectHangout.getString("hangout_id"));
						    bean.setHangoutTitle(jsonObjectHangout.getString("hangout_title"));
						    bean.setHangoutDescription(jsonObjectHangout.getString("hangout_description"));
						    bean.setUserId(jsonObjectHangout.getString("user_to_id"));
						    bean.setUserFullname(jsonObjectHangout.getString("user_fullname"));
						    bean.setUserCity(jsonObjectHangout.getString("user_city"));
						    bean.setUserProfilePic(jsonObjectHangout.getString("user_profile_pic"));
						    bean.setHangoutStatus(jsonObjectHangout.getString("hangout_status"));
						    bean.setMediaUrl(jsonObjectHangout.getString("media_url"));
						    // Media type is read as an int; onButtonClick opens the gallery only
						    // when it is 1.
						    bean.setMediaType(jsonObjectHangout.getInt("media_type"));
						    bean.setCheckIn(jsonObjectHangout.getString("check_in"));
						    bean.setHangoutLikes(jsonObjectHangout.getString("hangout_likes"));
						    bean.setHangoutComments(jsonObjectHangout.getString("hangout_comments"));
						    bean.setCreatedOn(jsonObjectHangout.getString("created_on"));
						    bean.setTagId(jsonObjectHangout.getString("tag_id"));
						    bean.setTagName(jsonObjectHangout.getString("tag_name"));
						    bean.setCreatedHangoutTime(jsonObjectHangout.getString("created_hangout_time"));
						    
						    arrayListLoaded.add(bean);
						  }
					}
					
				
					break;
					
					
                case R.id.textReportPost: //report post
					
					// Report and like replies only carry a message, shown later as a toast.
					DataConstant.MSG_SERVER =json.opt("message").toString();
					break;
					
				case 1: //like
					
					DataConstant.MSG_SERVER = json.opt("message").toString();
					break;
					
				// Parsed field by field the same way as the full list, so a change to the bean
				// mapping must be made in both places.
				case 2: // SearchTag..
					JSONArray jsonArrayHangoutByTag=null;
					jsonArrayHangoutByTag=json.getJSONArray("hangout_list");
					if (jsonArrayHangoutByTag != null && jsonArrayHangoutByTag.length() > 0)
					{
						 for (int i = 0; i < jsonArrayHangoutByTag.length(); i++)
						 {
							JSONObject jsonObjectHangout=null;
						    jsonObjectHangout=jsonArrayHangoutByTag.getJSONObject(i);
						    	
						    HangoutBean bean=new HangoutBean();
						   
						    bean.setHangoutILiked(jsonObjectHangout.getString("hangout_i_liked").equals("0") ? false : true );
						    bean.setHangoutId(jsonObjectHangout.getString("hangout_id"));
						    bean.setHangoutTitle(jsonObjectHangout.getString("hangout_title"));
						    bean.setHangoutDescription(jsonObjectHangout.getString("hangout_description"));
						    bean.setUserId(jsonObjectHangout.getString("user_to_id"));
						    bean.setUserFullname(jsonObjectHangout.getString("user_fullname"));
						    bean.setUserCity(jsonObjectHangout.getString("user_city"));
						    bean.setUserProfilePic(jsonObjectHangout.getString("user_profile_pic"));
						    bean.setHangoutStatus(jsonObjectHangout.getString("hangout_status"));
						    bean.setMediaUrl(jsonObjectHangout.getString("media_url"));
						    bean.setMediaType(jsonObjectHangout.getInt("media_type"));
						    bean.setCheckIn(jsonObjectHangout.getString("check_in"));
						    bean.setHangoutLikes(jsonObjectHangout.getString("hangout_likes"));
						    bean.setHangoutComments(jsonObjectHangout.getString("hangout_comments"));
						    bean.setCreatedOn(jsonObjectHangout.getString("created_on"));
						    bean.setTagId(jsonObjectHangout.getString("tag_id"));
						    bean.setTagName(jsonObjectHangout.getString("tag_name"));
						    bean.setCreatedHangoutTime(jsonObjectHangout.getString("created_hangout_time"));
						    
						    arrayListLoaded.add(bean);
						  }
					}
					break;
				default:
					break;
				}
			
				// Set only after parsing finished without throwing, so onPostExecute applies
				// results only from a complete parse.
				DataConstant.isServerResponse = true;
			} else {
				// A reply other than "true" keeps its message for the alert in onPostExecute.
				DataConstant.MSG_SERVER  = json.opt("message").toString();
				DataConstant.isServerResponse = false;
			}

		} catch (Exception e) {
			// Any failure, network or JSON, is stored here for onPostExecute rather than rethrown.
			mException = e;
			System.out.println("Exception Got  " + mException);
		}
		
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Branches on the result code returned: 200 carrying tagId starts a tag filter, 203 with
		// hangoutCreate true reloads the full list.
		if (resultCode == 200) {
			 
			if (data.hasExtra("tagId")) {
				tagId=data.getStringExtra("tagId");
				System.out.println("tagID "+tagId);
				callingFrom = 2;
				if (AppUtility.isNetworkAvailable(getActivity())) {
					System.out.println("tagID "+tagId);
					new DoWork(this,"","",true,getActivity()).execute();
				} else {
					listViewHangout.setVisibility(View.GONE);
					layout_AlertTryagain.setVisibility(View.GONE);
					layout_Network.setVisibility(View.VISIBLE);
					AppUtility.ShowAlertDialog(getActivity(),
							getString(R.string.app_name),
							getString(R.string.network_not_available),
							getString(R.string.label_ok), "", false, false, 0);
				}
			}
		}
		else if(resultCode == 203){
			
			if (data.getBooleanExtra("hangoutCreate", false)) {
				callingFrom = 0;
				if (AppUtility.isNetworkAvailable(getActivity())) {
					new DoWork(this,"","",true,getActivity()).execute();
				} else {
					listViewHangout.setVisibility(View.GONE);
					layout_AlertTryagain.setVisibility(View.GONE);
					layout_Network.setVisibility(View.VISIBLE);
					AppUtility.ShowAlertDialog(getActivity(),
							getString(R.string.app_name),
							getString(R.string.network_not_available),
							getString(R.string.label_ok), "", false, false, 0);
				}
			}
		}
	}
	@Override
	public void onButtonClick(int position, String buttonText,View view) {
		
		// pos is stored before any branch, so like and report requests and the comment dialog act
		// on this row.
		pos=position;
		
		if(buttonText.equals("showdialog_click"))
		{
			showHangoutCommentDialog();
			
		}
		else if(buttonText.equals("like_click"))
		{
				callingFrom = 1;
				if (AppUtility.isNetworkAvailable(getActivity())) {
					new DoWork(this,"","",true,getActivity()).execute();
				} else {
					AppUtility.ShowAlertDialog(getActivity(),
							getString(R.string.app_name),
							getString(R.string.network_not_available),
							getString(R.string.label_ok), "", false, false, 0);
				}
		
		}
		else if(buttonText.equals("user_img"))
		{
			Intent intent=new Intent(getActivity(),UserProfileActivity.class);
			intent.putExtra("friendId", arrayListHangout.get(position).getUserId());
			startActivity(intent);
		}
		
        else if(buttonText.equals("media_img"))
		{
        	// Only media type 1 opens the gallery, with a one-item list holding the post's media
        	// URL.
        	if(arrayListHangout.get(position).getMediaType()==1){
    			Intent intent = new Intent(context, GalleryActivity.class);
    			ArrayList<String> imgArray = new ArrayList<String>();
    			imgArray.add(arrayListHangout.get(position).getMediaUrl().toString());
    			intent.putStringArrayListExtra("images", imgArray);
    			context.startActivity(intent);
    		}
		}
        else if(buttonText.equals("tag_txt"))
		{
        	
        	// Tapping a row's tag filters the list by that tag through the same callingFrom 2 path
        	// as the search screen.
        	tagId=arrayListHangout.get(position).getTagId();
			System.out.println("tagID "+tagId);
			callingFrom = 2;
			if (AppUtility.isNetworkAvailable(getActivity())) {
				System.out.println("tagID "+tagId);
				new DoWork(this,"","",true,getActivity()).execute();
			} else {
				listViewHangout.setVisibility(View.GONE);
				layout_AlertTryagain.setVisibility(View.GONE);
				layout_Network.setVisibility(View.VISIBLE);
				AppUtility.ShowAlertDialog(getActivity(),
						getString(R.string.app_name),
						getString(R.string.network_not_available),
						getString(R.string.label_ok), "", false, false, 0);
			}
		}
		
	}
	@Override
	public void onDateSet(int year, int monthOfYear, int dayOfMonth,
			int cal_type) {
		
	}
	
	
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		Log.d("MainActivity", "Refresh triggered at "
				+ (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));

		// Reloads nothing; only hides the refresh indicator after a short delay.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The check stops the callback if the fragment was detached during the delay, when
				// getActivity would return null.
				if (!isAdded())
					return;
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						swipyrefreshlayout.setRefreshing(false);
					}
				});
			}
		}, DISMISS_TIMEOUT);
	}
}
