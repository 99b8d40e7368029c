/*
 * Shows a grid of nearby users fetched from a server and lets the user like, remove or message
 * each one. Every request goes through DoWork with this fragment as its listener: callingFrom
 * picks the request (0 loads the list, 1 likes, 2 removes) and pos picks the bean. doInBackground
 * builds and parses the request, and onPostExecute applies the result to the list and chooses
 * between the grid, the try-again layout and the no-network layout. Both read callingFrom and pos
 * when they run, so these must be set before execute(). Results travel between the two through
 * mException, arrayListLoaded, isMutual and the static DataConstant.isServerResponse and
 * MSG_SERVER.
 */
package com.torletec.zing.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.applozic.mobicomkit.uiwidgets.conversation.fragment.MobiComConversationFragment;
import com.torletec.zing.R;
import com.torletec.zing.activity.FilterActivity;
import com.torletec.zing.activity.MainActivity;
import com.torletec.zing.activity.InAppPurchaseActivity;
import com.torletec.zing.activity.RiseUpActivity;
import com.torletec.zing.activity.UserProfileActivity;
import com.torletec.zing.adapter.NearByUserAdapter;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.listner.CustomButtonListener;
import com.torletec.zing.model.NearByUserBean;
import com.torletec.zing.service.AddToChatListService;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One object serves as click listener, DoWork listener, adapter button listener and
 * pull-to-refresh listener, so every event goes through the shared fields below.
 */
public class FragmentNearByUser extends Fragment implements View.OnClickListener, AsyncTaskListener, CustomButtonListener, SwipyRefreshLayout.OnRefreshListener {

	/**
	 * Delay before onRefresh hides the pull-to-refresh spinner; the refresh itself requests no
	 * data.
	 */
	public static final int DISMISS_TIMEOUT = 2000;// 2 seconds

	ImageButton btn_refresh;
	ImageButton btn_refresh_network;
	View v;
	View layout_AlertTryagain;
	View layout_Network;

	Context context;

	public static int count = 0;

	GridView gridviewNearByUser;
	NearByUserAdapter adapter;
	/**
	 * Request selector read by doInBackground and onPostExecute: 0 loads the list, 1 sends a like
	 * for pos, 2 sends a remove for pos.
	 */
	private int callingFrom;

	private JSONParser mJsonParser = null;
	/**
	 * Reset at the start of each doInBackground; when non-null, onPostExecute ignores the server
	 * flags and shows the try-again layout.
	 */
	private Exception mException = null;
	/**
	 * The same object is handed to the adapter in init, so it is only cleared and refilled, never
	 * replaced. After a load, index 0 holds the placeholder bean, so grid positions equal list
	 * indices.
	 */
	ArrayList<NearByUserBean> arrayListNearByUser = new ArrayList<>();
	// Filled by a list load in doInBackground; moved into arrayListNearByUser in onPostExecute.
	ArrayList<NearByUserBean> arrayListLoaded;

	/**
	 * Carries the mutual flag of a like response from doInBackground to onPostExecute, which
	 * copies it into the bean and then resets it to false.
	 */
	private boolean isMutual;
	/**
	 * Passed to the nearby-user parameter builder on every load; nothing here reassigns it.
	 */
	private String list_token = "";
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * Grid position of the last adapter button tap, used by the like and remove requests, the
	 * mutual dialog and its send-message button.
	 */
	private int pos;
	/**
	 * Created only by showIsMutualDialog; the btnSendMessage and btnContinuePlaying cases in
	 * onClick dismiss it, and those buttons exist only inside it.
	 */
	private Dialog dialog;
	private View viewLike;

	// pull to refresh
	private SwipyRefreshLayout swipyrefreshlayout;

	/**
	 * Stores the type under the argument key "type".
	 */
	public static FragmentNearByUser newInstance ( int type ) {
		FragmentNearByUser fragment = new FragmentNearByUser();
		Bundle args = new Bundle();
		args.putInt ( "type", type );
		fragment.setArguments ( args );
		return fragment;
	}

	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		v = inflater.inflate ( R.layout.fragment_nearbyuser, null );

		context = getActivity();
		imageLoader = ImageLoader.getInstance();
		// Uses the same placeholder while loading, on failure and for an empty URI. Images are
		// cached in memory and on disk, and RGB_565 takes 2 bytes per pixel instead of the 4 of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				 .showImageOnLoading ( R.drawable.placeholder_image )					// resource or drawable
				 .showImageOnFail ( R.drawable.placeholder_image ) 					 // resource or drawable
				 .showImageForEmptyUri ( R.drawable.placeholder_image )  	  					// resource or drawable
				 .cacheInMemory ( true )
				 .cacheOnDisc ( true )
				 .considerExifParams ( true )
				 .bitmapConfig ( Bitmap.Config.RGB_565 )
				 .build();
		// The shared loader must be set up before showIsMutualDialog calls displayImage.
		imageLoader.init ( ImageLoaderConfiguration.createDefault ( context ) );


		init ( v );

		return v;
	}

	private void init ( View v ) {
		// Writes to MainActivity's static action bar views, so this only works while that activity
		// has set them. The right button becomes the filter button, and its click reaches onClick
		// as btnRight.
		MainActivity.textActionbarTitle.setText ( R.string.nearby_user );

		MainActivity.btnDrawer.setVisibility ( View.INVISIBLE );
		MainActivity.btnRight.setVisibility ( View.VISIBLE );

		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
			MainActivity.btnRight.setBackgroundDrawable ( getResources().getDrawable ( R.drawable.ic_filter ) );
		} else {
			MainActivity.btnRight.setBackgroundDrawable ( getResources().getDrawable ( R.drawable.ic_filter ) );
		}

		layout_AlertTryagain = v.findViewById ( R.id.layout_AlertTryagain );
		btn_refresh = ( ImageButton ) layout_AlertTryagain.findViewById ( R.id.btn_refresh );

		layout_Network = v.findViewById ( R.id.layout_Network );
		btn_refresh_network = ( ImageButton ) layout_Network.findViewById ( R.id.btn_refresh_network );

		swipyrefreshlayout = ( SwipyRefreshLayout ) v.findViewById ( R.id.swipyrefreshlayout );
		gridviewNearByUser = ( GridView ) v.findViewById ( R.id.gridviewNearByUser );
		// The adapter keeps a reference to arrayListNearByUser, so clear, addAll, remove and
		// notifyDataSetChanged on that list are what update the grid.
		adapter = new NearByUserAdapter ( getActivity(), arrayListNearByUser );
		gridviewNearByUser.setAdapter ( adapter );
		// The adapter reports like, cross and message taps through onButtonClick.
		adapter.setCustomListener ( this );

		gridviewNearByUser.setOnItemClickListener ( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick ( AdapterView<?> parent, View view, int position, long id ) {
				// the first cell is the rise-up placeholder
				if ( position == 0 ) {
					Intent intent = new Intent ( getActivity(), RiseUpActivity.class );
					startActivity ( intent );
				} else {
					Intent intent = new Intent ( getActivity(), UserProfileActivity.class );
					intent.putExtra ( "friendId", arrayListNearByUser.get ( position ).getUserId() );
					// Request code 201; onActivityResult reloads when the returned result code is
					// 201 and the "changes" extra is true.
					startActivityForResult ( intent, 201 );
				}
			}
		} );


		// Every button, including the host's shared right button, is handled by onClick, which
		// dispatches by view id.
		MainActivity.btnRight.setOnClickListener ( this );

		btn_refresh.setOnClickListener ( this );

		btn_refresh_network.setOnClickListener ( this );

		swipyrefreshlayout.setOnRefreshListener ( this );

	}

	@Override
	public void onViewCreated ( View view, Bundle savedInstanceState ) {
		super.onViewCreated ( view, savedInstanceState );
		// The first load always uses request 0.
		callingFrom = 0;

		// Without a network, no request is sent; the grid is hidden and the no-network layout with
		// its own retry button is shown.
		if ( AppUtility.isNetworkAvailable ( getActivity() ) )

			new DoWork ( this, "", "", true, getActivity() ).execute();
		else {
			gridviewNearByUser.setVisibility ( View.GONE );

			layout_AlertTryagain.setVisibility ( View.GONE );
			layout_Network.setVisibility ( View.VISIBLE );
			AppUtility.ShowAlertDialog (
					 getActivity(),
					 getString ( R.string.app_name ),
					 getString ( R.string.network_not_available ),
					 getString ( R.string.label_ok ),
					 "",
					 false,
					 false,
					 0 );
		}
	}

	@Override
	public void onClick ( View v ) {
		// Covers the two retry buttons, the host's filter button and the two buttons of the mutual
		// dialog.
		switch ( v.getId() ) {
			// Reached only from the mutual dialog. The static conversation fields are cleared and
			// then set, isMutual to "1" for a mutual bean or "2" otherwise and currentUSer to the
			// user's own id, before ConversationActivity starts.
			case R.id.btnSendMessage: {
				dialog.dismiss();

				MobiComConversationFragment.isMutual = "";
				MobiComConversationFragment.currentUSer = "";
				Intent intentChat = new Intent ( getActivity(), ConversationActivity.class );

				if ( arrayListNearByUser.get ( pos ).isMutual() ) {
					MobiComConversationFragment.isMutual = "1";
				} else {
					MobiComConversationFragment.isMutual = "2";

				}
				MobiComConversationFragment.currentUSer = AppPreferences.getInstance().getUserId();
				System.out.println ( " Full Name " + arrayListNearByUser.get ( pos ).getUserFullName() );

				intentChat.putExtra ( "userId", arrayListNearByUser.get ( pos ).getUserId() );
				intentChat.putExtra ( "displayName", arrayListNearByUser.get ( pos ).getUserFullName() );
				startActivity ( intentChat );

				break;
			}

			// Same path as the first load: request 0 when online, otherwise the no-network layout
			// and an alert.
			case R.id.btn_refresh:
				callingFrom = 0;
				if ( AppUtility.isNetworkAvailable ( getActivity() ) )
					new DoWork ( this, "", "", true, getActivity() ).execute();
				else {
					gridviewNearByUser.setVisibility ( View.GONE );

					layout_AlertTryagain.setVisibility ( View.GONE );
					layout_Network.setVisibility ( View.VISIBLE );
					AppUtility.ShowAlertDialog (
							 getActivity(),
							 getString ( R.string.label_alert ),
							 getString ( R.string.network_not_available ),
							 getString ( R.string.label_ok ),
							 "",
							 false,
							 false,
							 0 );
				}
				break;

			case R.id.btnRight:

				Intent intent = new Intent ( getActivity(), FilterActivity.class );
				// Request code 202; onActivityResult reloads when the returned result code is 202
				// and the "filter" extra is true.
				startActivityForResult ( intent, 202 );

				break;
			case R.id.btnContinuePlaying:
				dialog.dismiss();

				break;
			// Retry from the no-network layout follows the same path as btn_refresh.
			case R.id.btn_refresh_network:
				callingFrom = 0;
				if ( AppUtility.isNetworkAvailable ( getActivity() ) )
					new DoWork ( this, "", "", true, getActivity() ).execute();
				else {
					gridviewNearByUser.setVisibility ( View.GONE );

					layout_AlertTryagain.setVisibility ( View.GONE );
					layout_Network.setVisibility ( View.VISIBLE );
					AppUtility.ShowAlertDialog (
							 getActivity(),
							 getString ( R.string.label_alert ),
							 getString ( R.string.network_not_available ),
							 getString ( R.string.label_ok ),
							 "",
							 false,
							 false,
							 0 );
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Starts the in-app purchase activity directly; no dialog is built.
	 */
	public void showBecomeVipDialog() {
		Intent intent_Unlock = new Intent ( getActivity(), InAppPurchaseActivity.class );
		startActivity ( intent_Unlock );
	}

	@Override
	public void onPreExecute ( String title, String msg, boolean shown ) {
		// One parser is created on the first request and reused afterwards. If onPreExecute has
		// not run, the request in doInBackground fails inside its try and ends up on the try-again
		// layout.
		if ( mJsonParser == null ) {
			mJsonParser = new JSONParser();
		}
	}

	@Override
	public void onPostExecute() {
		// Three outcomes: an exception shows the try-again layout, a true server response is
		// applied according to callingFrom, and a false one shows the server message or the
		// try-again layout.
		if ( mException == null ) {
			if ( DataConstant.isServerResponse ) {
				System.out.println ( " Server Response is True" );
				// The flag is cleared once it has been used, so the next call's result is read
				// from a fresh value.
				DataConstant.isServerResponse = false;

				switch ( callingFrom ) {

					case 0:
						// Refills the adapter's own list instead of assigning arrayListLoaded to
						// the field, so the adapter sees the new rows.
						arrayListNearByUser.clear();
						arrayListNearByUser.addAll ( arrayListLoaded );
						adapter.notifyDataSetChanged();
						gridviewNearByUser.setVisibility ( View.VISIBLE );

						layout_AlertTryagain.setVisibility ( View.GONE );
						layout_Network.setVisibility ( View.GONE );
						break;

					// Like succeeded: toasts the server message, marks the bean at pos as liked
					// and copies the mutual flag; a mutual match opens the dialog, which also
					// reads pos.
					case 1:

						AppUtility.showToast ( getActivity(), DataConstant.MSG_SERVER );
						DataConstant.MSG_SERVER = "";
						arrayListNearByUser.get ( pos ).setLikeStatus ( true );

						adapter.notifyDataSetChanged();
						gridviewNearByUser.setVisibility ( View.VISIBLE );

						layout_AlertTryagain.setVisibility ( View.GONE );
						layout_Network.setVisibility ( View.GONE );
						arrayListNearByUser.get ( pos ).setIsMutual ( isMutual );
						isMutual = false;

						if ( arrayListNearByUser.get ( pos ).isMutual() ) {
							showIsMutualDialog();
						}

						break;

					// Remove succeeded: the bean at pos leaves the list and later beans shift down
					// by one. For example, removing index 3 of 6 moves the beans at indices 4 and
					// 5 to 3 and 4.
					case 2:

						AppUtility.showToast ( getActivity(), DataConstant.MSG_SERVER );
						DataConstant.MSG_SERVER = "";
						arrayListNearByUser.remove ( pos );

						adapter.notifyDataSetChanged();
						gridviewNearByUser.setVisibility ( View.VISIBLE );

						layout_AlertTryagain.setVisibility ( View.GONE );
						layout_Network.setVisibility ( View.GONE );
						break;
					default:
						break;
				}

			} else {

				switch ( callingFrom ) {

					case 0:
						adapter.notifyDataSetChanged();

					default:
						break;
				}


				// A failed call that still sent a message shows it in an alert, while the fragment
				// is attached, and leaves the grid as it is. Else the grid is swapped for the
				// try-again layout.
				if ( isAdded() && !DataConstant.MSG_SERVER.equals ( "" ) ) {
					AppUtility.ShowAlertDialog (
							 getActivity(),
							 getString ( R.string.label_alert ),
							 DataConstant.MSG_SERVER,
							 getString ( R.string.label_ok ),
							 "",
							 false,
							 false,
							 0 );
				} else {
					gridviewNearByUser.setVisibility ( View.GONE );

					layout_AlertTryagain.setVisibility ( View.VISIBLE );
					layout_Network.setVisibility ( View.GONE );
				}

			}
		} else {
			gridviewNearByUser.setVisibility ( View.GONE );

			layout_AlertTryagain.setVisibility ( View.VISIBLE );
			layout_Network.setVisibility ( View.GONE );
		}

	}

	@Override
	public void onProgressUpdate() {

	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void doInBackground ( ProgressDialog dialog ) {

		// Clears the previous call's exception and server message, so a stale message cannot reach
		// the alert in onPostExecute.
		mException = null;
		DataConstant.MSG_SERVER = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String URL = "";

		// Each case replaces params with the builder's list. For any other callingFrom, the
		// request is sent with an empty URL and no parameters.
		switch ( callingFrom ) {

			case 0:
				params.clear();
				params = DataConstant.getNearByUserParameter ( list_token );
				URL = "https://www.api.example/near-by-users";
				break;

			case 1:
				params.clear();
				// Like and remove use the same endpoint: "1" is sent for like taps and "2" for
				// cross taps.
				params = DataConstant.getLikeOrBlockUserParameter ( arrayListNearByUser.get ( pos ).getUserId(), "1" );
				URL = "https://www.api.example/like-or-block-user";
				break;

			case 2:
				params.clear();
				params = DataConstant.getLikeOrBlockUserParameter ( arrayListNearByUser.get ( pos ).getUserId(), "2" );
				URL = "https://www.api.example/like-or-block-user";
				break;
			default:
				break;
		}

		try {

			JSONObject json = mJsonParser.makeHttpRequest ( URL, "POST", params );
			Log.e ( "response", json.toString() );

			// The field is compared as a string, so both a JSON true and the text "true" pass. A
			// missing field makes opt return null, and toString then throws, which ends on the
			// exception path.
			if ( json.opt ( "response" ).toString().equals ( "true" ) ) {

				switch ( callingFrom ) {

					case 0:
						// Off the UI thread, the list is loaded into arrayListLoaded; onPostExecute
						// puts it into the list the adapter shows.
						arrayListLoaded = new ArrayList<>();

						JSONArray jsonArray = json.getJSONArray ( "user_list" );


						// Any is_vip value other than "0" marks the user as VIP, which later lets
						// msg_click open chat with non-mutual users. A missing key makes getString
						// throw, and the whole load fails.
						AppPreferences.getInstance().setUserIsVip ( !json.getString ( "is_vip" ).equals ( "0" ) );


						if ( jsonArray != null ) {
							// index -1 adds the empty placeholder shown in the first cell
							for ( int i = -1; i < jsonArray.length(); i++ ) {
								if ( i == -1 ) {
									NearByUserBean bean = new NearByUserBean();
									bean.setIsOnline ( false );
									bean.setIsMutual ( false );
									bean.setLikeStatus ( false );
									bean.setUserStatus ( "" );
									bean.setUserCountry ( "" );
									bean.setUserId ( "" );
									bean.setMiles ( "" );
									bean.setUserAge ( "" );
									bean.setUserFullName ( "" );
									bean.setUserProfilePic ( "" );

									arrayListLoaded.add ( bean );
								} else {
									JSONObject jsonObjectNearByUser = jsonArray.getJSONObject ( i );

									NearByUserBean bean = new NearByUserBean();
									// Each flag is false only for the string "0"; any other value,
									// such as "1" or "2", counts as true.
									bean.setIsOnline ( !jsonObjectNearByUser.getString ( "is_online" ).equals ( "0" ) );
									bean.setIsMutual ( !jsonObjectNearByUser.getString ( "isMutual" ).equals ( "0" ) );
									bean.setLikeStatus ( !jsonObjectNearByUser.getString ( "likeStatus" ).equals ( "0" ) );
									bean.setUserStatus ( jsonObjectNearByUser.getString ( "status" ) );
									bean.setUserCountry ( jsonObjectNearByUser.getString ( "user_city" ) );
									bean.setUserId ( jsonObjectNearByUser.getString ( "user_list_id" ) );
									bean.setMiles ( jsonObjectNearByUser.getString ( "miles" ) );
									bean.setUserAge ( jsonObjectNearByUser.getString ( "user_age" ) );
									bean.setUserFullName ( jsonObjectNearByUser.getString ( "user_fullname" ) );
									bean.setUserProfilePic ( jsonObjectNearByUser.getString ( "user_profile_pic" ) );

									// optJSONArray returns null when UserPics is absent. In that
									// case, and when the array is empty, setUserImgs is never
									// called and the bean keeps its own default.
									JSONArray jsonArrayUserPics = jsonObjectNearByUser.optJSONArray ( "UserPics" );
									if ( jsonArrayUserPics != null && jsonArrayUserPics.length() > 0 ) {
										ArrayList<String> arayList_Images = new ArrayList<>();
										for ( int j = 0; j < jsonArrayUserPics.length(); j++ ) {
											// Each picture URL is trimmed before it is stored.
											arayList_Images.add ( jsonArrayUserPics.getJSONObject ( j ).getString (
													 "pic_url" ).toString().trim() );
										}

										bean.setUserImgs ( arayList_Images );
									}
									arrayListLoaded.add ( bean );
								}

							}
						}
						break;

					case 1:
						// The message is required here: if it is absent, opt returns null and
						// toString throws, so the response goes to the exception path.
						DataConstant.MSG_SERVER = json.opt ( "message" ).toString();
						isMutual = !json.getString ( "isMutual" ).toString().trim().equals ( "0" );
						break;

					case 2:
						DataConstant.MSG_SERVER = json.opt ( "message" ).toString();
						break;

					default:
						break;
				}

				// Set only after all parsing has finished; a throw part way through leaves
				// mException set, and onPostExecute checks that first.
				DataConstant.isServerResponse = true;
			} else {
				// On a false response, the server's message is kept for the alert that
				// onPostExecute shows.
				DataConstant.MSG_SERVER = json.opt ( "message" ).toString();
				DataConstant.isServerResponse = false;
			}


		} catch ( Exception e ) {
			mException = e;
			System.out.println ( "Exception Got  "+mException );
		}
	}

	@Override
	public void onButtonClick ( int position, String value, View v ) {
		// pos is stored before any request, because doInBackground and onPostExecute read it when
		// they run and must see this tap's bean.
		pos = position;
		// The adapter sends one of three values. "cross_click" removes, "like_click" likes, and
		// "msg_click" opens chat; any other value is ignored apart from pos being updated.
		if ( value.equals ( "cross_click" ) ) {

			callingFrom = 2;
			if ( AppUtility.isNetworkAvailable ( getActivity() ) )
				new DoWork ( this, "", "", true, getActivity() ).execute();
			else {
				AppUtility.ShowAlertDialog (
						 getActivity(),
						 getString ( R.string.label_alert ),
						 getString ( R.string.network_not_available ),
						 getString ( R.string.label_ok ),
						 "",
						 false,
						 false,
						 0 );
			}

		} else if ( value.equals ( "like_click" ) ) {

			callingFrom = 1;
			if ( AppUtility.isNetworkAvailable ( getActivity() ) )
				new DoWork ( this, "", "", true, getActivity() ).execute();
			else {
				AppUtility.ShowAlertDialog (
						 getActivity(),
						 getString ( R.string.label_alert ),
						 getString ( R.string.network_not_available ),
						 getString ( R.string.label_ok ),
						 "",
						 false,
						 false,
						 0 );
			}

		} else if ( value.equals ( "msg_click" ) ) {

			// A mutual bean adds the user to the chat list with IsMutual "1" and opens chat. A
			// non-mutual bean does the same with "2" only when the user is VIP; otherwise the
			// purchase screen opens.
			if ( arrayListNearByUser.get ( position ).isMutual() ) {
				Intent intent_AddToChat = new Intent ( getActivity(), AddToChatListService.class );
				intent_AddToChat.putExtra ( "IsMutual", "1" );
				intent_AddToChat.putExtra ( "FriendID", arrayListNearByUser.get ( position ).getUserId() );
				getActivity().startService ( intent_AddToChat );

				MobiComConversationFragment.isMutual = "";
				MobiComConversationFragment.currentUSer = "";
				Intent intentChat = new Intent ( getActivity(), ConversationActivity.class );
				if ( arrayListNearByUser.get ( position ).isMutual() ) {
					MobiComConversationFragment.isMutual = "1";
				} else {
					MobiComConversationFragment.isMutual = "1";
				}
				// ConversationActivity is started only after the static fields isMutual and
				// currentUSer are set.
				MobiComConversationFragment.currentUSer = AppPreferences.getInstance().getUserId();
				intentChat.putExtra ( "userId", arrayListNearByUser.get ( position ).getUserId() );
				intentChat.putExtra ( "displayName", arrayListNearByUser.get ( position ).getUserFullName() );

				startActivity ( intentChat );

			} else if ( AppPreferences.getInstance().getUserIsVip() ) {
				//if already vip
				//add to chat list
				//direct go to chat page
				MobiComConversationFragment.isMutual = "";
				MobiComConversationFragment.currentUSer = "";
				Intent intent_AddToChat = new Intent ( getActivity(), AddToChatListService.class );
				intent_AddToChat.putExtra ( "IsMutual", "2" );
				intent_AddToChat.putExtra ( "FriendID", arrayListNearByUser.get ( position ).getUserId() );
				getActivity().startService ( intent_AddToChat );

				Intent intentChat = new Intent ( getActivity(), ConversationActivity.class );
				if ( arrayListNearByUser.get ( position ).isMutual() ) {
					MobiComConversationFragment.isMutual = "1";
				} else {
					MobiComConversationFragment.isMutual = "1";
				}
				MobiComConversationFragment.currentUSer = AppPreferences.getInstance().getUserId();
				intentChat.putExtra ( "userId", arrayListNearByUser.get ( position ).getUserId() );
				intentChat.putExtra ( "displayName", arrayListNearByUser.get ( position ).getUserFullName() );

				startActivity ( intentChat );


			} else {
				//not vip
				//not mutual
				//show in app purchase page
				showBecomeVipDialog();
			}

		}
	}

	@Override
	public void onDateSet ( int selectedyear, int selectedmonth, int selectedday, int callMethod ) {

	}

	@Override
	public void onActivityResult ( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult ( requestCode, resultCode, data );
		// Branches on the result code set by the child activity. Clearing the list first empties
		// the grid while the reload runs, and request 0 then refills it.
		if ( resultCode == 201 ) {
			if ( data.getBooleanExtra ( "changes", false ) ) {
				arrayListNearByUser.clear();
				adapter.notifyDataSetChanged();
				callingFrom = 0;
				if ( AppUtility.isNetworkAvailable ( getActivity() ) )
					new DoWork ( this, "", "", true, getActivity() ).execute();
				else {
					gridviewNearByUser.setVisibility ( View.GONE );

					layout_AlertTryagain.setVisibility ( View.GONE );
					layout_Network.setVisibility ( View.VISIBLE );
					AppUtility.ShowAlertDialog (
							 getActivity(),
							 getString ( R.string.label_alert ),
							 getString ( R.string.network_not_available ),
							 getString ( R.string.label_ok ),
							 "",
							 false,
							 false,
							 0 );
				}

			}
		} else if ( resultCode == 202 ) {
			// The filter screen returns 202 with the "filter" extra set to true when the list
			// should be fetched again.
			if ( data.getBooleanExtra ( "filter", false ) ) {
				arrayListNearByUser.clear();
				adapter.notifyDataSetChanged();
				callingFrom = 0;
				if ( AppUtility.isNetworkAvailable ( getActivity() ) )
					new DoWork ( this, "", "", true, getActivity() ).execute();
				else {
					gridviewNearByUser.setVisibility ( View.GONE );

					layout_AlertTryagain.setVisibility ( View.GONE );
					layout_Network.setVisibility ( View.VISIBLE );
					AppUtility.ShowAlertDialog (
							 getActivity(),
							 getString ( R.string.label_alert ),
							 getString ( R.string.network_not_available ),
							 getString ( R.string.label_ok ),
							 "",
							 false,
							 false,
							 0 );
				}

			}
		}
	}


	private void showIsMutualDialog() {
		// Built on the context taken in onCreateView. It cannot be cancelled by touch or Back, so
		// one of its two buttons, both routed to onClick, must close it.
		dialog = new Dialog ( context );
		dialog.requestWindowFeature ( Window.FEATURE_NO_TITLE );
		dialog.getWindow().setBackgroundDrawableResource ( android.R.color.transparent );
		dialog.setCanceledOnTouchOutside ( false );
		dialog.setCancelable ( false );
		dialog.setContentView ( R.layout.dialog_layout_ismutual );
		dialog.getWindow().setLayout ( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );


		GILL_SANS_REGULAR_TextView btnSendMessage = ( GILL_SANS_REGULAR_TextView ) dialog.findViewById ( R.id.btnSendMessage );
		GILL_SANS_REGULAR_TextView btnContinuePlaying = ( GILL_SANS_REGULAR_TextView ) dialog.findViewById ( R.id.btnContinuePlaying );

		ImageView imgMy = ( ImageView ) dialog.findViewById ( R.id.imgMy );
		ImageView imgUser = ( ImageView ) dialog.findViewById ( R.id.imgUser );

		GILL_SANS_REGULAR_TextView textMyName = ( GILL_SANS_REGULAR_TextView ) dialog.findViewById ( R.id.textMyName );
		GILL_SANS_REGULAR_TextView textUserName = ( GILL_SANS_REGULAR_TextView ) dialog.findViewById ( R.id.textUserName );

		// The user's own picture and name come from preferences, and the other user's come from
		// the bean at pos.
		imageLoader.displayImage (
				 AppPreferences.getInstance().getUserProfilePic(), imgMy, options );
		imageLoader.displayImage (
				 arrayListNearByUser.get ( pos ).getUserProfilePic(), imgUser, options );

		textMyName.setText ( AppPreferences.getInstance().getUserFullName() );
		textUserName.setText ( arrayListNearByUser.get ( pos ).getUserFullName() );

		btnSendMessage.setOnClickListener ( this );
		btnContinuePlaying.setOnClickListener ( this );
		dialog.show();
	}


	@Override
	public void onRefresh ( SwipyRefreshLayoutDirection direction ) {
		Log.d ( "MainActivity", "Refresh triggered at "
				 + ( direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom" ) );
		// The Handler posts to the looper of the thread calling onRefresh, and after
		// DISMISS_TIMEOUT the spinner is stopped.
		new Handler().postDelayed ( new Runnable() {
			@Override
			public void run() {
				// The runnable fires 2 seconds later, when the fragment may have left its activity.
				if ( !isAdded() ) return;
				// getActivity is called only after the isAdded check, so it is not null here.
				getActivity().runOnUiThread ( new Runnable() {
					@Override
					public void run() {
						swipyrefreshlayout.setRefreshing ( false );
					}
				} );
			}
		}, DISMISS_TIMEOUT );
	}


}
