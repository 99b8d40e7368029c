/*
 * Shows another user's profile screen and lets the viewer like, block, report, message or send a
 * gift to that user. On start it runs two background requests. GetVisitUserProfile records the
 * visit and fills the gift list, while DoWork calls this activity back through onPreExecute,
 * doInBackground and onPostExecute to fetch the profile. The field callingFrom picks which request
 * doInBackground sends and how onPostExecute updates the screen, so it must be set before each
 * DoWork is started. Results pass between these callbacks through instance fields plus the static
 * DataConstant.isServerResponse and DataConstant.MSG_SERVER.
 */
package com.torletec.zing.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.torletec.zing.R;
import com.torletec.zing.adapter.ProfileGiftListAdapter;
import com.torletec.zing.adapter.SlidingImage_Adapter;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.CustomDialog;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.model.SendGiftBean;
import com.torletec.zing.service.AddToChatListService;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;
import com.torletec.zing.util.SpacesItemDecoration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and as the AsyncTaskListener that DoWork calls
 * back, so one set of fields holds the profile state that both the request code and the UI read.
 */
public class UserProfileActivity extends FragmentActivity implements View.OnClickListener, AsyncTaskListener {

    private GILL_SANS_REGULAR_TextView textActionbarTitle, textUserNameAge, textUserCityMiles, textIsOnline, textStatus, textNoGift;
    private ImageView imgMessage, imgLike, imgCross, imgGift;

    private ImageButton btnDrawer, btnRight;
    private View layoutBottom;
    private ScrollView layoutScrollView;
    /**
     * Decoded from the profile response, where "0" means false and any other string means true;
     * isMutual is also refreshed by a like response.
     */
    private boolean userIsOnline, isLike, isMutual;
    private RecyclerView recycler_view_list;
    private ProfileGiftListAdapter adapter;

    /**
     * Created lazily in onPreExecute and reused for every DoWork request this screen starts.
     */
    private JSONParser mJsonParser = null;
    /**
     * Set by doInBackground when the request or its parsing throws; onPostExecute checks it first
     * and then shows the try-again layout instead of any result.
     */
    private Exception mException = null;

    private ViewPager pager;
    /**
     * Static, so the slideshow position and page count are shared by every instance of this
     * activity and survive it being recreated.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    /**
     * Drives the picture slideshow; it is replaced on each profile load and cancelled in
     * onDestroy.
     */
    private Timer swipeTimer;
    /**
     * Profile picture URLs; doInBackground replaces the whole list on each profile fetch, and the
     * pager adapter is rebuilt from it.
     */
    private ArrayList<String> arrayListImages = new ArrayList<>();
    /**
     * Passed to the gift adapter in initialization; gifts are appended to this same instance and
     * followed by notifyDataSetChanged, so the list is never reassigned.
     */
    private ArrayList<SendGiftBean> arrayListGift = new ArrayList<SendGiftBean>();
    private Dialog dialog;
    private CirclePageIndicator indicator;
    View layout_AlertTryagain, layout_Network;
    ImageButton btn_refresh, btn_refresh_network;
    private RelativeLayout layoutImages;
    /**
     * Selects the request: 0 fetches the profile, R.id.imgCross blocks the user and R.id.imgLike
     * likes them; doInBackground and onPostExecute both switch on it.
     */
    private int callingFrom;
    /**
     * friendId comes from the launching intent; the str fields are filled from the profile
     * response and displayed once it succeeds.
     */
    private String friendId = "", strUserId, strUserFullName, strUserStatus = "", strUserAge = "", strUserCity = "", strUserMiles = "";

    // ImageLoader Objects
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window animation style is set before the layout is inflated.
        getWindow().getAttributes().windowAnimations = R.style.MOVE;
        setContentView(R.layout.activity_profile);

        Intent intent = getIntent();
        friendId = intent.getStringExtra("friendId");

        imageLoader = ImageLoader.getInstance();
        // Every image shows the placeholder while loading, on failure or for a null or empty URL;
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder_image)
                .showImageOnFail(R.drawable.placeholder_image)
                .showImageForEmptyUri(R.drawable.placeholder_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        initialization();

        // Two requests start together here: the visit and gift task, and the profile fetch through
        // DoWork.
        if (AppUtility.isNetworkAvailable(this)) {

            new GetVisitUserProfile().execute();
            // callingFrom must be 0 before DoWork runs, because doInBackground reads it to choose
            // the profile request.
            callingFrom = 0;
            new DoWork(UserProfileActivity.this, "", "", true).execute();
        } else {
            // Without a network only the network-error layout stays visible; its refresh button
            // retries the profile fetch.
            layoutImages.setVisibility(View.GONE);
            layoutScrollView.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
            layout_AlertTryagain.setVisibility(View.GONE);
            layout_Network.setVisibility(View.VISIBLE);
            AppUtility.ShowAlertDialog(UserProfileActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the slideshow timer so it no longer posts page changes for this finished activity.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }

    private void initialization() {
        layout_AlertTryagain = findViewById(R.id.layout_AlertTryagain);
        // The refresh buttons are looked up inside their own error layouts rather than from the
        // activity root.
        btn_refresh = (ImageButton) layout_AlertTryagain.findViewById(R.id.btn_refresh);
        layout_Network = findViewById(R.id.layout_Network);
        btn_refresh_network = (ImageButton) layout_Network.findViewById(R.id.btn_refresh_network);
        //actionbar
        textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
        btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
        btnRight = (ImageButton) findViewById(R.id.btnRight);
//actionbar

        imgGift = (ImageView) findViewById(R.id.imgGift);
        imgCross = (ImageView) findViewById(R.id.imgCross);
        imgMessage = (ImageView) findViewById(R.id.imgMessage);
        imgLike = (ImageView) findViewById(R.id.imgLike);

        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        textUserNameAge = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textUserNameAge);
        textUserCityMiles = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textUserCityMiles);
        textIsOnline = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textIsOnline);
        textStatus = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textStatus);
        textNoGift = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textNoGift);
        layoutImages = (RelativeLayout) findViewById(R.id.layoutImages);
        layoutScrollView = (ScrollView) findViewById(R.id.layoutScrollView);
        layoutBottom = findViewById(R.id.layoutBottom);
        recycler_view_list = (RecyclerView) findViewById(R.id.recycler_view_list);
        // The gift list scrolls horizontally with a 10dp gap between items; setHasFixedSize tells
        // the RecyclerView that changes to its items do not change its own size.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
        recycler_view_list.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        recycler_view_list.setHasFixedSize(true);
        // The adapter gets arrayListGift itself, which the gift results later append to.
        adapter = new ProfileGiftListAdapter(UserProfileActivity.this, arrayListGift);
        //init recycler view
        recycler_view_list.setLayoutManager(new LinearLayoutManager(UserProfileActivity.this, LinearLayoutManager.HORIZONTAL, false));
        recycler_view_list.setAdapter(adapter);

        //actionbar
        btnRight.setVisibility(View.VISIBLE);
        btn_refresh.setOnClickListener(this);
        btn_refresh_network.setOnClickListener(this);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_user_cross));
        } else {
            btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_user_cross));
        }

        textActionbarTitle.setText(getString(R.string.profile));
        btnRight.setOnClickListener(this);
        btnDrawer.setOnClickListener(this);
//actionbar

        imgGift.setOnClickListener(this);
        imgCross.setOnClickListener(this);


        imgMessage.setOnClickListener(this);
        imgLike.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:

                // Retries only the profile fetch; the visit and gift request from onCreate is not
                // repeated.
                if (AppUtility.isNetworkAvailable(this)) {
                    callingFrom = 0;
                    new DoWork(UserProfileActivity.this, "", "", true).execute();
                } else {
                    layoutImages.setVisibility(View.GONE);
                    layoutScrollView.setVisibility(View.GONE);
                    layoutBottom.setVisibility(View.GONE);
                    layout_AlertTryagain.setVisibility(View.GONE);
                    layout_Network.setVisibility(View.VISIBLE);
                    AppUtility.ShowAlertDialog(UserProfileActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
                }

                break;
            case R.id.btnDrawer:
                // Same exit as onBackPressed: result 201 with changes set to true.
                Intent intentFinish = new Intent();
                intentFinish.putExtra("changes", true);
                setResult(201, intentFinish);
                finish();
                break;
            case R.id.btnRight:

                showReportBlockDialog();

                break;
            case R.id.imgCross:
                // A block request is sent only when the user is not already liked; for a liked
                // user the tap sends nothing.
                callingFrom = R.id.imgCross;

                if (isLike) {
                } else {
                    if (AppUtility.isNetworkAvailable(this)) {
                        new DoWork(UserProfileActivity.this, "", "", true).execute();
                    } else {
                        AppUtility.ShowAlertDialog(UserProfileActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
                    }
                }

                break;
            case R.id.imgMessage:

                System.out.println(" USERID === " + strUserId);
                System.out.println(" DISPLAY_NAME === " + strUserFullName);

                // A mutual match opens the chat at once, marked IsMutual "1"; otherwise only a VIP
                // viewer may start it, marked IsMutual "2", and anyone else is sent to the
                // purchase screen.
                if (isMutual) {
                    // Both the chat-list service and the conversation screen are started; the
                    // service gets friendId while the chat uses the user id and name from the
                    // profile response.
                    Intent intent_AddToChat = new Intent(UserProfileActivity.this, AddToChatListService.class);
                    intent_AddToChat.putExtra("IsMutual", "1");
                    intent_AddToChat.putExtra("FriendID", friendId);
                    startService(intent_AddToChat);

                    Intent intent = new Intent(UserProfileActivity.this, ConversationActivity.class);
                    intent.putExtra("userId", strUserId);
                    intent.putExtra("displayName", strUserFullName);
                    startActivity(intent);

                } else {

                    if (AppPreferences.getInstance().getUserIsVip()) {
                        Intent intent_AddToChat = new Intent(UserProfileActivity.this, AddToChatListService.class);
                        intent_AddToChat.putExtra("IsMutual", "2");
                        intent_AddToChat.putExtra("FriendID", friendId);
                        startService(intent_AddToChat);

                        Intent intent = new Intent(UserProfileActivity.this, ConversationActivity.class);
                        intent.putExtra("userId", strUserId);
                        intent.putExtra("displayName", strUserFullName);
                        startActivity(intent);
                    } else {
                        showBecomeVipDialog();
                    }
                }
                break;
            case R.id.imgLike:
                // An already liked profile only gets a toast, and no request is sent.
                if (isLike) {
                    AppUtility.showToast(this, getString(R.string.alreadylike));
                } else {
                    callingFrom = R.id.imgLike;
                    if (AppUtility.isNetworkAvailable(this)) {
                        new DoWork(UserProfileActivity.this, "", "", true).execute();
                    } else {
                        AppUtility.ShowAlertDialog(UserProfileActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
                    }
                }
                break;
            case R.id.imgGift:
                // With fewer than 2 coins, for example a stored total of "1", the refill screen
                // opens; otherwise the gift screen opens and its result is handled in
                // onActivityResult.
                if (Integer.parseInt(AppPreferences.getInstance().getTotalCoins()) < 2) {
                    Intent intentGift = new Intent(this, RefillCreditActivity.class);
                    startActivity(intentGift);
                } else {
                    Intent intentGift = new Intent(this, GiftActivity.class);
                    intentGift.putExtra("userToId", strUserId);
                    // onActivityResult looks for result code 206 to append the gifts that were
                    // sent.
                    startActivityForResult(intentGift, 206);
                }
                break;
            case R.id.btn_refresh_network:

                // Same retry as btn_refresh: only the profile fetch runs again.
                if (AppUtility.isNetworkAvailable(this)) {
                    callingFrom = 0;
                    new DoWork(UserProfileActivity.this, "", "", true).execute();
                } else {
                    layoutImages.setVisibility(View.GONE);
                    layoutScrollView.setVisibility(View.GONE);
                    layoutBottom.setVisibility(View.GONE);
                    layout_AlertTryagain.setVisibility(View.GONE);
                    layout_Network.setVisibility(View.VISIBLE);
                    AppUtility.ShowAlertDialog(UserProfileActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
                }

                break;
        }
    }

    @Override
    public void onPreExecute(String title, String msg, boolean shown) {
        // Called before each DoWork request; the parser is created once and then kept in
        // mJsonParser.
        if (mJsonParser == null) {
            mJsonParser = new JSONParser();
        }
    }

    @Override
    public void onPostExecute() {

        // Order of checks: a caught exception wins, then the server's true or false response, and
        // only then does callingFrom decide what to update.
        if (mException == null) {
            if (DataConstant.isServerResponse) {
                System.out.println(" Server Response is True");

                // The static flag is cleared here so a stale true cannot carry into the next
                // request's result.
                DataConstant.isServerResponse = false;
                // Any successful request brings the content back and hides both error layouts,
                // including after a retry from either refresh button.
                layoutImages.setVisibility(View.VISIBLE);
                layoutScrollView.setVisibility(View.VISIBLE);
                layoutBottom.setVisibility(View.VISIBLE);
                layout_AlertTryagain.setVisibility(View.GONE);
                layout_Network.setVisibility(View.GONE);
                switch (callingFrom) {
                    case 0:
                        // For example, age "25" is shown after the name as ", 25", and miles "3"
                        // with city "Leeds" gives "3 Miles, Leeds".
                        textUserNameAge.setText(strUserFullName + ", " + strUserAge);
                        textUserCityMiles.setText(strUserMiles + " Miles, " + strUserCity);
                        textStatus.setText(strUserStatus);

                        if (arrayListImages != null) {
                            // A new pager adapter is built from the freshly parsed URL list on
                            // every profile load.
                            adapter_home = new SlidingImage_Adapter(this, arrayListImages);

                            pager.setAdapter(adapter_home);
                            indicator.setViewPager(pager);

                            // The indicator dots get a 5dp radius, converted to pixels by the
                            // screen density, so density 3.0 gives 15 px.
                            final float density = getResources().getDisplayMetrics().density;
                            indicator.setRadius(5 * density);

                            NUM_PAGES = arrayListImages.size();

                            // The Handler is created on the UI thread here, so posting Update from
                            // the timer thread moves each page change back onto the UI thread.
                            final Handler handler = new Handler();
                            final Runnable Update = new Runnable() {
                                public void run() {
                                    // Wraps to the first page: with 3 images, once currentPage
                                    // reaches 3 it is reset to 0 before being shown.
                                    if (currentPage == NUM_PAGES) {
                                        currentPage = 0;
                                    }
                                    pager.setCurrentItem(currentPage++, true);
                                }
                            };
                            // Any earlier timer is cancelled first, so a repeated profile load
                            // does not leave two timers moving the pager.
                            if (swipeTimer != null) {
                                swipeTimer.cancel();
                            }
                            swipeTimer = new Timer();
                            // The first tick comes after 3000 ms and then one every 3000 ms, until
                            // the timer is cancelled.
                            swipeTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.post(Update);
                                }
                            }, 3000, 3000);

                            // Pager listener over indicator
                            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                @Override
                                public void onPageSelected(int position) {
                                    // Copies every selected page, whether reached by a swipe or by
                                    // setCurrentItem, into currentPage, which the timer's Runnable
                                    // reads on its next tick.
                                    currentPage = position;

                                }

                                @Override
                                public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                        }

                        // The online state sets both the label and its leading status icon.
                        if (userIsOnline) {
                            textIsOnline.setText(getString(R.string.online));
                            textIsOnline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_online_active, 0, 0, 0);
                        } else {
                            textIsOnline.setText(getString(R.string.offline));
                            textIsOnline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_online_non_active, 0, 0, 0);
                        }


                        // Liked profiles show the active heart and the non-active cross; unliked
                        // ones show the reverse.
                        if (isLike) {
                            imgLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_active_user_profile));
                            imgCross.setImageDrawable(getResources().getDrawable(R.drawable.ic_cross_non_active_user_profile));
                        } else {
                            imgLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_non_active_user_profile));
                            imgCross.setImageDrawable(getResources().getDrawable(R.drawable.ic_cross_active_user_profile));
                        }
                        break;
                    case R.id.imgCross:
                        // Shows the server's message, clears it, and closes the screen with result
                        // 201 and changes true, like the other exits.
                        AppUtility.showToast(UserProfileActivity.this, DataConstant.MSG_SERVER);
                        DataConstant.MSG_SERVER = "";

                        Intent intent = new Intent();
                        intent.putExtra("changes", true);
                        setResult(201, intent);
                        finish();

                        break;
                    case R.id.imgLike:
                        // Only the heart icon is updated here; doInBackground has already set
                        // isMutual from the like response, and a new mutual match opens the match
                        // dialog.
                        AppUtility.showToast(UserProfileActivity.this, DataConstant.MSG_SERVER);

                        DataConstant.MSG_SERVER = "";
                        imgLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_active_user_profile));

                        if (isMutual) {
                            showIsMutualDialog();
                        }

                        break;
                }

            } else {
                // A false response with an empty message shows nothing and leaves the current
                // layout in place.
                if (!DataConstant.MSG_SERVER.equals("")) {

                    AppUtility.ShowAlertDialog(UserProfileActivity.this, getString(R.string.label_alert), DataConstant.MSG_SERVER, getString(R.string.label_ok), "", false, false, 0);
                }
            }

        } else {
            // Any exception, whether from the request or from parsing, hides the content and shows
            // the try-again layout.
            layoutImages.setVisibility(View.GONE);
            layoutScrollView.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
            layout_AlertTryagain.setVisibility(View.VISIBLE);
            layout_Network.setVisibility(View.GONE);
        }
    }

    @Override
    public void doInBackground(ProgressDialog dialog) {
        // Shared state is reset before each request so values from the previous one cannot reach
        // this one's onPostExecute.
        mException = null;
        DataConstant.MSG_SERVER = "";
        DataConstant.isServerResponse = false;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String URL = "";

        // Like and block share one endpoint; the second argument to getLikeOrBlockUserParameter,
        // "1" for like and "2" for block, chooses the action.
        switch (callingFrom) {
            case 0:
                params.clear();
                params.add(new BasicNameValuePair("app_token", "APP_TOKEN_PLACEHOLDER"));
                // The profile request names both the viewer, read from preferences, and the viewed
                // user.
                params.add(new BasicNameValuePair("current_user_id", AppPreferences.getInstance().getUserId()));
                params.add(new BasicNameValuePair("user_id", friendId));

                URL = "https://www.backend.example/view-friends-profile";
                break;
            case R.id.imgCross:
                params.clear();
                params = DataConstant.getLikeOrBlockUserParameter(friendId, "2");
                URL = "https://www.backend.example/like-or-block-user";
                break;
            case R.id.imgLike:
                params.clear();
                params = DataConstant.getLikeOrBlockUserParameter(friendId, "1");
                URL = "https://www.backend.example/like-or-block-user";
                break;

        }
        try {

            // Any failure from here on, including a missing response key, lands in the outer catch
            // and is stored in mException.
            JSONObject jsonObject = mJsonParser.makeHttpRequest(URL, "POST", params);


            // Only the literal string "true" counts as success; any other value takes the message
            // branch.
            if (jsonObject.opt("response").toString().equals("true")) {
                DataConstant.isServerResponse = true;
                switch (callingFrom) {
                    case 0:
                        // Parsing errors here are kept in mException even though isServerResponse
                        // is already true; onPostExecute checks mException first and shows the
                        // try-again layout.
                        try {
                            strUserId = jsonObject.getString("user_id").toString().trim();
                            strUserFullName = jsonObject.getString("user_fullname").toString().trim();
                            strUserStatus = jsonObject.getString("status").toString().trim();
                            strUserAge = jsonObject.getString("user_age").toString().trim();
                            strUserCity = jsonObject.getString("user_city").toString().trim();
                            strUserMiles = jsonObject.getString("miles").toString().trim();
                            // Flags arrive as strings: "0" means false and any other value, such
                            // as "1", means true.
                            userIsOnline = !jsonObject.getString("is_online").equals("0");
                            isLike = !jsonObject.getString("like_status").equals("0");
                            isMutual = !jsonObject.getString("is_mutual").equals("0");
                            // The stored VIP flag is overwritten from this response; the message
                            // button and the match dialog later read it to decide whether chat is
                            // allowed.
                            AppPreferences.getInstance().setUserIsVip(!jsonObject.getString("is_vip").equals("0") ? true : false);

                            JSONObject jsonObjectUserPics;
                            JSONArray jsonArrayUserPics = jsonObject.getJSONArray("user_profile_pic");
                            // A fresh list replaces the old one, so a refresh never duplicates
                            // pictures; with no pictures it stays empty.
                            arrayListImages = new ArrayList<>();

                            if (jsonArrayUserPics != null && jsonArrayUserPics.length() > 0) {
                                for (int j = 0; j < jsonArrayUserPics.length(); j++) {
                                    jsonObjectUserPics = jsonArrayUserPics.getJSONObject(j);
                                    arrayListImages.add(jsonObjectUserPics.getString("pic_url").toString().trim());
                                }
                            }
                        } catch (Exception e) {
                            mException = e;
                            System.out.println(" Exception 1 == " + e);
                        }
                        break;
                    case R.id.imgCross:

                        DataConstant.MSG_SERVER = jsonObject.opt("message").toString();
                        break;
                    case R.id.imgLike:

                        DataConstant.MSG_SERVER = jsonObject.opt("message").toString();
                        // The like response reports a mutual match under the key isMutual, not the
                        // profile's is_mutual.
                        isMutual = !jsonObject.getString("isMutual").toString().trim().equals("0");
                        break;
                }

            } else {
                DataConstant.isServerResponse = false;
                // The failure message is kept for onPostExecute, which shows it in an alert when
                // it is not empty.
                DataConstant.MSG_SERVER = jsonObject.getString("message");
            }
        } catch (Exception e) {
            mException = e;
            System.out.println(" Exception 2 == " + e);
        }

    }

    @Override
    public void onProgressUpdate() {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onBackPressed() {
        // Back returns result 201 with changes true whether or not anything was changed.
        Intent intent = new Intent();
        intent.putExtra("changes", true);
        setResult(201, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gift and report results are told apart by result code, 206 and 291, the same numbers
        // used as request codes when those screens are started.
        if (resultCode == 206) {
            // The returned gifts are appended after the ones already shown, and the empty-list
            // text is hidden.
            if (data.getBooleanExtra("changes", false)) {
                ArrayList<SendGiftBean> giftArrayList = data.getParcelableArrayListExtra("GiftArrayList");
                arrayListGift.addAll(giftArrayList);
                adapter.notifyDataSetChanged();
                textNoGift.setVisibility(View.GONE);
                recycler_view_list.setVisibility(View.VISIBLE);
            }
        } else if (resultCode == 291) {
            if (data.getBooleanExtra("changes", false)) {

                // Shows the message the report screen returned under the msg extra.
                AppUtility.ShowAlertDialog(this, getString(R.string.app_name), data.getStringExtra("msg"), getString(R.string.label_ok), "", false, false, 0);

            }
        }
    }

    public void showBecomeVipDialog() {
        // Opens the purchase screen directly; no dialog is shown first.
        Intent intent_Unlock = new Intent(UserProfileActivity.this, InAppPurchaseActivity.class);
        startActivity(intent_Unlock);
    }

    private void showIsMutualDialog() {

        // A full-screen, title-less dialog on a transparent background; the back button closes it,
        // but touching outside does not.
        dialog = new Dialog(UserProfileActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_layout_ismutual);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


        GILL_SANS_REGULAR_TextView btnSendMessage = (GILL_SANS_REGULAR_TextView) dialog.findViewById(R.id.btnSendMessage);
        GILL_SANS_REGULAR_TextView btnContinuePlaying = (GILL_SANS_REGULAR_TextView) dialog.findViewById(R.id.btnContinuePlaying);

        ImageView imgMy = (ImageView) dialog.findViewById(R.id.imgMy);
        ImageView imgUser = (ImageView) dialog.findViewById(R.id.imgUser);

        GILL_SANS_REGULAR_TextView textMyName = (GILL_SANS_REGULAR_TextView) dialog.findViewById(R.id.textMyName);
        GILL_SANS_REGULAR_TextView textUserName = (GILL_SANS_REGULAR_TextView) dialog.findViewById(R.id.textUserName);

        // The viewer's picture comes from preferences and the match's from the first profile
        // picture; with no pictures a null URL shows the placeholder through showImageForEmptyUri.
        imageLoader.displayImage(AppPreferences.getInstance().getUserProfilePic(), imgMy, options);
        imageLoader.displayImage(arrayListImages.isEmpty() ? null : arrayListImages.get(0), imgUser, options);

        textMyName.setText(AppPreferences.getInstance().getUserFullName());
        textUserName.setText(strUserFullName);

        // Applies the same chat rules as the message button: a mutual match first, then VIP,
        // otherwise the purchase screen.
        btnSendMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (isMutual) {
                    Intent intent_AddToChat = new Intent(UserProfileActivity.this, AddToChatListService.class);
                    intent_AddToChat.putExtra("IsMutual", "1");
                    intent_AddToChat.putExtra("FriendID", friendId);
                    startService(intent_AddToChat);

                    Intent intent = new Intent(UserProfileActivity.this, ConversationActivity.class);
                    intent.putExtra("userId", strUserId);
                    intent.putExtra("displayName", strUserFullName);
                    startActivity(intent);
                } else {

                    if (AppPreferences.getInstance().getUserIsVip()) {
                        Intent intent_AddToChat = new Intent(UserProfileActivity.this, AddToChatListService.class);
                        intent_AddToChat.putExtra("IsMutual", "2");
                        intent_AddToChat.putExtra("FriendID", friendId);
                        startService(intent_AddToChat);

                        Intent intent = new Intent(UserProfileActivity.this, ConversationActivity.class);
                        intent.putExtra("userId", strUserId);
                        intent.putExtra("displayName", strUserFullName);
                        startActivity(intent);
                    } else {
                        showBecomeVipDialog();
                    }
                }

            }
        });

        btnContinuePlaying.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void showReportBlockDialog() {
        // A bottom sheet built from a layout; setCancelable(false) means it closes only through
        // one of its options.
        Holder holder = new ViewHolder(R.layout.activity_block_report_user);
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.textReportPost:
                        dialog.dismiss();
                        // The report result comes back as result code 291, and onActivityResult
                        // shows its message.
                        Intent intentReport = new Intent(UserProfileActivity.this, ReportUser.class);
                        intentReport.putExtra("userToId", strUserId);
                        startActivityForResult(intentReport, 291);
                        break;
                    case R.id.textHangoutComment:
                        dialog.dismiss();
                        // The block option takes the same path as the cross button and also sends
                        // nothing for a liked profile.
                        callingFrom = R.id.imgCross;
                        if (isLike) {
                        } else {
                            if (AppUtility.isNetworkAvailable(UserProfileActivity.this)) {
                                new DoWork(UserProfileActivity.this, "", "", true).execute();
                            } else {
                                AppUtility.ShowAlertDialog(UserProfileActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
                            }
                        }
                        break;
                    case R.id.textCancel:
                        dialog.dismiss();
                        break;
                }
            }
        };
        DialogPlus dialog = DialogPlus.newDialog(this).setContentHolder(holder).setContentBackgroundResource(R.color.transperent)
                .setMargin(10, 0, 10, 0).setCancelable(false).setOnClickListener(clickListener).setGravity(Gravity.BOTTOM).create();
        dialog.show();
    }

    /**
     * Records the visit to this profile and loads the gifts the user has received; it runs
     * alongside the DoWork profile fetch and changes only the gift list.
     */
    public class GetVisitUserProfile extends AsyncTask<Void, Void, Boolean> {

        /**
         * Created in onPreExecute, which AsyncTask runs before doInBackground.
         */
        private JSONParser mParser = null;
        private Exception exception = null;
        private boolean serverRes = false;
        private String serverMSG = "";
        private JSONObject jsonObjectGift;
        private CustomDialog customDialog;
        /**
         * Gifts parsed on the worker thread; they are merged into arrayListGift only in
         * onPostExecute on the UI thread, so the adapter's list is not changed from the
         * background.
         */
        private ArrayList<SendGiftBean> arrayListGiftLoaded;


        @Override
        protected Boolean doInBackground(Void... params) {

            exception = null;
            serverRes = false;
            serverMSG = "";
            arrayListGiftLoaded = new ArrayList<SendGiftBean>();

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();

            parameters.clear();
            // The list from getAddVisitorParameter replaces the empty one created above.
            parameters = DataConstant.getAddVisitorParameter(friendId);

            try {

                JSONObject jsonObject = mParser.makeHttpRequest("https://www.backend.example/add-visitor", "POST", parameters);

                // A true response also overwrites the static DataConstant.MSG_SERVER with this
                // request's message.
                if (jsonObject.opt("response").toString().equals("true")) {

                    DataConstant.MSG_SERVER = jsonObject.opt("message").toString();

                    JSONArray jsonArrayGift;

                    // A missing gifts key is treated like an empty array, and the loaded list
                    // stays empty.
                    if (jsonObject.has("gifts")) {
                        jsonArrayGift = jsonObject.getJSONArray("gifts");
                    } else {
                        jsonArrayGift = null;
                    }

                    if (jsonArrayGift != null && jsonArrayGift.length() > 0) {
                        // Each gift object needs all ten keys; one missing key throws, serverRes
                        // stays false, and the task then adds no gifts at all.
                        for (int i = 0; i < jsonArrayGift.length(); i++) {
                            jsonObjectGift = jsonArrayGift.getJSONObject(i);
                            SendGiftBean item = new SendGiftBean();
                            item.setTo_user_id(jsonObjectGift.getString("to_user_id"));
                            item.setCreatedOn(jsonObjectGift.getString("createdOn"));
                            item.setGift_status(jsonObjectGift.getString("gift_status"));
                            item.setCoins(jsonObjectGift.getString("coins"));
                            item.setCreated_on(jsonObjectGift.getString("created_on"));
                            item.setGift_category_id(jsonObjectGift.getString("gift_category_id"));
                            item.setGift_image(jsonObjectGift.getString("gift_image"));
                            item.setSend_gift_id(jsonObjectGift.getString("send_gift_id"));
                            item.setGift_id(jsonObjectGift.getString("gift_id"));
                            item.setUser_id(jsonObjectGift.getString("user_id"));

                            arrayListGiftLoaded.add(item);
                        }
                    }

                    serverRes = true;
                } else {
                    serverRes = false;
                    serverMSG = jsonObject.getString("message");
                }


            } catch (Exception e) {
                exception = e;
            }

            // Results travel through the fields, not through the return value.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mParser == null) {
                mParser = new JSONParser();
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Gifts are shown only when there was no exception and the response was true;
            // otherwise the list and its empty text stay as they were.
            if (exception == null) {
                if (serverRes) {
                    arrayListGift.addAll(arrayListGiftLoaded);
                    // Size is checked after merging, so gifts already in the list keep it visible
                    // even if this load returned none.
                    if (arrayListGift.size() > 0) {
                        adapter.notifyDataSetChanged();
                        textNoGift.setVisibility(View.GONE);
                        recycler_view_list.setVisibility(View.VISIBLE);
                    } else {
                        textNoGift.setVisibility(View.VISIBLE);
                        recycler_view_list.setVisibility(View.GONE);
                    }

                }
            }
        }
    }


    /**
     * Pager adapter for the profile pictures, rebuilt in onPostExecute on each profile load.
     */
    SlidingImage_Adapter adapter_home;

}
