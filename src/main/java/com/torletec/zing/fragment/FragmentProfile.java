/*
 * Shows the signed-in user's profile screen (photo, name, VIP badge, coin balance) from
 * AppPreferences, fetches the coin count from the server and handles logout. Network work goes to
 * DoWork with this fragment as its AsyncTaskListener. The callingFrom field is set before each run
 * and picks both the request built in doInBackground and the UI handling in onPostExecute. Results
 * travel through the shared DataConstant.isServerResponse and MSG_SERVER statics, the coins field
 * and mException. Menu rows open other activities, and purchase or edit results come back through
 * onActivityResult.
 */
package com.torletec.zing.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.applozic.mobicomkit.api.account.user.UserClientService;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.torletec.zing.R;
import com.torletec.zing.activity.EditProfileActivity;
import com.torletec.zing.activity.FriendsActivity;
import com.torletec.zing.activity.InviteFriendActivity;
import com.torletec.zing.activity.LikesActivity;
import com.torletec.zing.activity.MainActivity;
import com.torletec.zing.activity.InAppPurchaseActivity;
import com.torletec.zing.activity.RefillCreditActivity;
import com.torletec.zing.activity.SignInActivity;
import com.torletec.zing.activity.TravelActivity;
import com.torletec.zing.activity.VisitorsActivity;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class FragmentProfile extends Fragment implements View.OnClickListener ,AsyncTaskListener{

    private RelativeLayout layoutGetPoint, layoutTop, layoutTravel, layoutLikes, layoutVisitors;
    private ScrollView layoutScrollview;
    private ImageButton btnEditProfile;
    private ImageView imgProfile,imgVip;
    private GILL_SANS_REGULAR_TextView textCoins;
    private  GILL_SANS_REGULAR_TextView  btnUpgrade;
    private GILL_SANS_REGULAR_TextView textViewUserName, layoutRateUs, layoutInviteFriends, layoutFriends, layoutLogout;
    private Context context;
    private View v;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    View layout_AlertTryagain,layout_Network;
    ImageButton btn_refresh,btn_refresh_network;
    /**
     * Selects the request: 0 fetches coins (set in onViewCreated) and R.id.layoutLogout logs out
     * (set by the logout dialog). It is never reset after logout, so a later refresh repeats the
     * last request.
     */
    private int callingFrom;
    /**
     * Created lazily in onPreExecute and reused for every request; doInBackground dereferences it,
     * so onPreExecute must run first.
     */
    private JSONParser mJsonParser = null;
    /**
     * Written by doInBackground (cleared at start, set on any thrown exception) and read by
     * onPostExecute to choose between the try-again layout and the server-result handling.
     */
    private Exception mException = null;
    //Coins
    private int coins;
    private String strPlanType;
    private String list_token="";


    /**
     * Stores the position under the argument key "type"; nothing in this class reads that argument
     * back.
     */
    public static FragmentProfile newInstance(int position) {
        FragmentProfile f = new FragmentProfile();
        Bundle b = new Bundle();
        b.putInt("type", position);
        f.setArguments(b);
        return f;
    }


    /**
     * Inflates the layout, builds the image options and wires all views through init. The first
     * server call is left to onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root view's layout_* attributes are not applied.
        v = inflater.inflate(R.layout.fragment_profile, null);
        context = getActivity();
        imageLoader = ImageLoader.getInstance();
        // The same placeholder covers loading, failure and an empty URI. RGB_565 stores 2 bytes
        // per pixel instead of 4, halving bitmap memory for the profile photo.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_image)
                .showImageOnFail(R.drawable.placeholder_image)
                .showImageForEmptyUri(R.drawable.placeholder_image)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // ImageLoader is a shared singleton and must be initialized before init calls displayImage
        // on it.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        init(v);
        return v;
    }


    /**
     * Relies on MainActivity's static title and button views already existing; if MainActivity has
     * not set them, the first line throws.
     */
    private void init(View v)
    {
        MainActivity.textActionbarTitle.setText(R.string.profile);
        MainActivity.btnDrawer.setVisibility(View.INVISIBLE);
        MainActivity.btnRight.setVisibility(View.INVISIBLE);
        layout_AlertTryagain = v.findViewById(R.id.layout_AlertTryagain);
        btn_refresh = (ImageButton) layout_AlertTryagain.findViewById(R.id.btn_refresh);
        layout_Network = v.findViewById(R.id.layout_Network);
        btn_refresh_network = (ImageButton) layout_Network.findViewById(R.id.btn_refresh_network);
        btnEditProfile = (ImageButton) v.findViewById(R.id.btnEditProfile);
        btnUpgrade = (GILL_SANS_REGULAR_TextView) v.findViewById(R.id.btnUpgrade);
        layoutTop = (RelativeLayout) v.findViewById(R.id.layoutTop);
        layoutScrollview = (ScrollView) v.findViewById(R.id.layoutScrollview);
        layoutVisitors = (RelativeLayout) v.findViewById(R.id.layoutVisitors);
        layoutLikes = (RelativeLayout) v.findViewById(R.id.layoutLikes);
        layoutGetPoint = (RelativeLayout) v.findViewById(R.id.layoutGetPoint);
        layoutTravel = (RelativeLayout) v.findViewById(R.id.layoutTravel);;
        imgProfile = (ImageView) v.findViewById(R.id.imgProfile);
        imgVip = (ImageView) v.findViewById(R.id.imgVip);
        textViewUserName = (GILL_SANS_REGULAR_TextView) v.findViewById(R.id.textViewUserName);
        layoutLogout = (GILL_SANS_REGULAR_TextView) v.findViewById(R.id.layoutLogout);
        layoutFriends = (GILL_SANS_REGULAR_TextView) v.findViewById(R.id.layoutFriends);
        layoutRateUs = (GILL_SANS_REGULAR_TextView) v.findViewById(R.id.layoutRateUs);
        layoutInviteFriends = (GILL_SANS_REGULAR_TextView) v.findViewById(R.id.layoutInviteFriends);
        textCoins = (GILL_SANS_REGULAR_TextView) v.findViewById(R.id.textCoins);

        // The VIP badge reflects the stored flag only; later it is made visible only in
        // onActivityResult and is never hidden there.
        if(AppPreferences.getInstance().getUserIsVip())
        {
            imgVip.setVisibility(View.VISIBLE);
        }
        else
        {
            imgVip.setVisibility(View.INVISIBLE);
        }

        imageLoader.displayImage(AppPreferences.getInstance().getUserProfilePic(), imgProfile,options);
        textViewUserName.setText(AppPreferences.getInstance().getUserFullName());

        btnEditProfile.setOnClickListener(this);
        btnUpgrade.setOnClickListener(this);
        layoutVisitors.setOnClickListener(this);
        layoutLikes.setOnClickListener(this);
        layoutLogout.setOnClickListener(this);
        layoutGetPoint.setOnClickListener(this);
        layoutFriends.setOnClickListener(this);
        layoutTravel.setOnClickListener(this);
        layoutInviteFriends.setOnClickListener(this);
        layoutRateUs.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        btn_refresh_network.setOnClickListener(this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Selects the coin-balance request before any DoWork run.
        callingFrom = 0;
        // Without a network the content and try-again views are hidden, leaving only the
        // network-error view, whose refresh button retries.
        if (AppUtility.isNetworkAvailable(getActivity())) {
            new DoWork(this, "", "", true, getActivity()).execute();
        } else {
            layoutTop.setVisibility(View.GONE);
            layoutScrollview.setVisibility(View.GONE);
            layout_AlertTryagain.setVisibility(View.GONE);
            layout_Network.setVisibility(View.VISIBLE);
            AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert),
                    getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
        }
    }


    /**
     * One listener serves every clickable view, dispatching on its id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Shown after a request threw; it reuses the current callingFrom, so after a failed
            // logout this retries the logout, not the coin fetch.
            case R.id.btn_refresh:

                if (AppUtility.isNetworkAvailable(getActivity())) {
                    new DoWork(this, "", "", true, getActivity()).execute();
                } else {
                    layoutTop.setVisibility(View.GONE);
                    layoutScrollview.setVisibility(View.GONE);
                    layout_AlertTryagain.setVisibility(View.GONE);
                    layout_Network.setVisibility(View.VISIBLE);
                    AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert),
                            getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
                }
                break;


            // Request code 111 isn't checked in onActivityResult, which reloads the profile photo
            // for every result anyway.
            case R.id.btnEditProfile:

                Intent intent = new Intent(getActivity(),EditProfileActivity.class);
                startActivityForResult(intent,111);

                break;

            case R.id.btnUpgrade:

                Intent intent_Unlock = new Intent(getActivity(),InAppPurchaseActivity.class);
                // For result, so a bought plan (result 205) shows the VIP badge on return.
                startActivityForResult(intent_Unlock, 205);



                break;

            case R.id.layoutVisitors:

                Intent intentVisitors = new Intent(getActivity(),VisitorsActivity.class);
                startActivity(intentVisitors);

                break;

            case R.id.layoutLikes:

                Intent intentLikes = new Intent(getActivity(),LikesActivity.class);
                startActivity(intentLikes);

                break;

            // Only VIP users reach the travel screen; others are sent to the purchase screen.
            case R.id.layoutTravel:

                if(AppPreferences.getInstance().getUserIsVip())
                {
                    Intent intentTravel = new Intent(getActivity(),TravelActivity.class);
                    startActivity(intentTravel);
                }
                else
                {

                    showBecomeVipDialog();

                }

                break;

            case R.id.layoutFriends:

                Intent intentFriends = new Intent(getActivity(),FriendsActivity.class);
                startActivity(intentFriends);

                break;

            case R.id.layoutGetPoint:

                Intent intentGetPoint = new Intent(getActivity(),RefillCreditActivity.class);
                startActivity(intentGetPoint);

                break;

            case R.id.layoutInviteFriends:

                Intent intentInviteFriends = new Intent(getActivity(),InviteFriendActivity.class);
                startActivity(intentInviteFriends);

                break;

            case R.id.layoutRateUs:

                AppUtility.rateApp(getActivity());

                break;

            // Logout needs confirmation first; the dialog's positive button starts the server
            // request.
            case R.id.layoutLogout:

                showAlertDialog_Logout(getActivity(), getString(R.string.msg_logout), "", getString(R.string.label_yes), getString(R.string.label_cancel), 1,R.id.layoutLogout);

                break;

            // Same retry path as btn_refresh, used from the no-network view.
            case R.id.btn_refresh_network:

                if (AppUtility.isNetworkAvailable(getActivity())) {
                    new DoWork(this, "", "", true, getActivity()).execute();
                } else {
                    layoutTop.setVisibility(View.GONE);
                    layoutScrollview.setVisibility(View.GONE);
                    layout_AlertTryagain.setVisibility(View.GONE);
                    layout_Network.setVisibility(View.VISIBLE);
                    AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert),
                            getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
                }
                break;


        }

    }

    /**
     * Despite the name, no dialog is shown: it opens the purchase screen for result with request
     * code 205, so a purchase can reveal the VIP badge in onActivityResult.
     */
    public void showBecomeVipDialog()
    {

        Intent intent_Unlock = new Intent(getActivity(),InAppPurchaseActivity.class);
        startActivityForResult(intent_Unlock, 205);

    }

    /**
     * Builds a two-button confirmation; msg is the body and title the heading. The type argument
     * isn't read. idLogout becomes callingFrom so the shared DoWork callbacks take the logout
     * branch.
     */
    public void showAlertDialog_Logout(Activity con, String msg, String title,
                                       String positive, String negative, int type, final int idLogout) {

        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Not cancelable, so back or an outside touch can't dismiss it; only the two buttons close
        // it.
        builder.setCancelable(false);

        builder.setPositiveButton(
                positive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // Must be set before DoWork runs, since doInBackground reads it to pick
                        // the logout request.
                        callingFrom = idLogout;
                        // Only user types 0 and 1 send the logout request, both the same way; for
                        // any other type the confirmation does nothing.
                        switch (AppPreferences.getInstance().getUserType()) {
                            case 0:
                                if (AppUtility.isNetworkAvailable(getActivity())) {
                                    new DoWork(FragmentProfile.this, "", "", true, getActivity()).execute();

                                } else {
                                    AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert),
                                            getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
                                }
                                break;
                            case 1:
                                if (AppUtility.isNetworkAvailable(getActivity())) {
                                    new DoWork(FragmentProfile.this, "", "", true, getActivity()).execute();

                                } else {
                                    AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert),
                                            getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
                                }
                                break;
                        }
                    }
                });

        builder.setNegativeButton(
                negative,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create().show();

    }

    /**
     * With no current token it returns at once. Otherwise it asks the Graph API to delete the
     * app's granted permissions and clears the local SDK login in the callback, which runs once
     * the request completes whether it succeeded or not.
     */
    public void disconnectFromFacebook() {

        if (AccessToken.getCurrentAccessToken() == null) {
            System.out.println("Access Token FB Null.");
            return; // already logged out
        }
        // executeAsync returns immediately, so the local logout happens later on the callback.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest
                .Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                System.out.println("Access Token FB ready for logout.");
                LoginManager.getInstance().logOut();
            }
        }).executeAsync();
    }

    @Override
    public void onPreExecute(String title, String msg, boolean shown) {

        // Built once and kept, so later runs reuse the same parser.
        if (mJsonParser == null) {
            mJsonParser = new JSONParser();
        }

    }

    /**
     * Runs on the UI thread after doInBackground. An exception shows the try-again view. A server
     * "true" reveals the content and applies the result for callingFrom; otherwise any server
     * message is shown in an alert.
     */
    @Override
    public void onPostExecute() {

        if (mException == null) {
            if (DataConstant.isServerResponse) {
                System.out.println(" Server Response is True");
                // Reset after reading so a stale true isn't taken as the next request's success.
                DataConstant.isServerResponse = false;
                layoutTop.setVisibility(View.VISIBLE);
                layoutScrollview.setVisibility(View.VISIBLE);
                layout_AlertTryagain.setVisibility(View.GONE);
                layout_Network.setVisibility(View.GONE);

                switch (callingFrom) {

                    case 0:

                        // Shows the count doInBackground stored, e.g. coins 12 becomes the text
                        // "12".
                        textCoins.setText(""+coins);

                        break;

                    case R.id.layoutLogout:

                        // Clears every stored preference, not just login data, before signing out
                        // of the chat service.
                        AppPreferences.getInstance().getsharedprefernce().edit().clear().commit();
                        new UserClientService(getActivity()).logout();
                        AppUtility.showToast(getActivity(), "Logout Successful !");
                        Intent intent = new Intent(getActivity(), SignInActivity.class);
                        // NEW_TASK with CLEAR_TASK removes the whole back stack, so Back can't
                        // return to screens of the logged-out user.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                        break;

                }
            } else {
                // doInBackground clears MSG_SERVER at its start, so an empty message here means
                // the server sent none and no alert is shown.
                if (!DataConstant.MSG_SERVER.equals("")) {
                    AppUtility.ShowAlertDialog(getActivity(), getString(R.string.label_alert), DataConstant.MSG_SERVER, getString(R.string.label_ok), "", false, false, 0);
                }
            }

        } else {

            // Hides the content and shows only the try-again view, whose button re-runs the
            // current request.
            layoutTop.setVisibility(View.GONE);
            layoutScrollview.setVisibility(View.GONE);
            layout_AlertTryagain.setVisibility(View.VISIBLE);
            layout_Network.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the parameters and URL for callingFrom, posts them and stores the outcome in the
     * shared statics and fields for onPostExecute. If callingFrom matches neither case, URL stays
     * empty and params stays empty.
     */
    @Override
    public void doInBackground(ProgressDialog dialog) {
        mException = null;
        // Cleared first so a message from an earlier failed call isn't shown again.
        DataConstant.MSG_SERVER = "";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String URL = "" ;

        switch (callingFrom) {

            case 0:

                params.clear();
                params = DataConstant.getGetUserCoinParameter();
                URL = "https://www.api.example/UserController/getUserCoins";

                break;

            case R.id.layoutLogout:

                params.clear();
                params = DataConstant.getUserLogoutParameter();
                URL = "https://www.api.example/user-logout";
                System.out.println("params " + params.size());

                break;
        }


        try {

            // Any failure here, including a null reply or a missing "response" key (opt returns
            // null and toString then throws), lands in the catch below.
            JSONObject json = mJsonParser.makeHttpRequest(URL, "POST",
                    params);
            Log.e("response", json.toString());

            // Compared as text, so both a JSON boolean true and the string "true" count as
            // success.
            if (json.opt("response").toString().equals("true")) {

                switch (callingFrom) {

                    case 0:

                        // Only the coin request reads a value; getInt throws if "coins" is absent,
                        // which turns the call into an exception.
                        coins=json.getInt("coins");

                        break;

                    default:
                        break;
                }

                DataConstant.isServerResponse = true;

            } else {
                // Stores the server's failure text; if "message" is absent, opt returns null and
                // toString throws into the catch.
                DataConstant.MSG_SERVER = json.opt("message").toString();
                DataConstant.isServerResponse = false;
            }

        } catch (Exception e) {
            // Kept for onPostExecute, which then shows the try-again view instead of the server
            // result.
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
     * Handles returns from the edit-profile screen (111) and the purchase screen (205).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        // Reloads the photo on every return, since the edit screen may have changed the stored
        // picture.
        imageLoader.displayImage(AppPreferences.getInstance().getUserProfilePic(), imgProfile,options);

        // The badge appears only when the purchase screen returns result 205 with the "changes"
        // extra set to true.
        if ( resultCode == 205 )
        {

            if(data.getBooleanExtra("changes",false))
            {

                imgVip.setVisibility(View.VISIBLE);

            }
        }
    }

}
