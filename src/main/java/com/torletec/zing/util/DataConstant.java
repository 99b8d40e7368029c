/*
 * Builds the body of each server request from the caller's arguments and from values read from
 * AppPreferences at the moment of the call. Plain requests get a new List of NameValuePair, and
 * requests that may carry files get a new MultipartEntityBuilder, so a caller can change one
 * request without touching another. Every builder writes app_token first. All builders but the two
 * login ones then name the caller by the stored user id, so they send whatever id is stored when
 * they run. Nothing here talks to the server; callers post the result and record the outcome in
 * the two static fields.
 */
package com.torletec.zing.util;

import com.torletec.zing.model.UserPicsBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shared request state and the request parameters of every server call. isServerResponse and
 * MSG_SERVER carry the outcome of the last request from doInBackground to onPostExecute.
 */
public class DataConstant {

	/**
	 * Static, so there is one copy for the whole process: when two requests overlap, the one that
	 * writes last decides what onPostExecute reads here and in isServerResponse.
	 */
	public static String MSG_SERVER = "";

	public static boolean isServerResponse = false;

	public static final String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";

	/**
	 * Private, so callers never supply the token; every builder in this class adds it as the
	 * "app_token" field itself.
	 */
	private static final String APP_TOKEN = "YOUR_APP_TOKEN";

	/************************************ Login ************************************/

	public static List<NameValuePair> getUserLoginParameter(String email, String password) {
		// device_token and the coordinates are read from AppPreferences now, so the server gets
		// the last stored position (for example one saved by LocationService), not a fresh fix.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_email", email));
		params.add(new BasicNameValuePair("user_password", password));
		params.add(new BasicNameValuePair("device_token", AppPreferences.getInstance().getDeviceToken()));
		params.add(new BasicNameValuePair("user_lat", AppPreferences.getInstance().getLatitude()));
		params.add(new BasicNameValuePair("user_long", AppPreferences.getInstance().getLongitude()));
		return params;
	}

	public static List<NameValuePair> getSocialLoginParameter(String email, String socialId,
			String profilePic, String fullName, String gender) {
		// Carries no password field; the account is named by email and social_id, and the profile
		// picture, full name and gender are sent along with the same device and location fields as
		// the email login.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_email", email));
		params.add(new BasicNameValuePair("social_id", socialId));
		params.add(new BasicNameValuePair("user_profile_pic", profilePic));
		params.add(new BasicNameValuePair("user_fullname", fullName));
		params.add(new BasicNameValuePair("user_gender", gender));
		params.add(new BasicNameValuePair("device_token", AppPreferences.getInstance().getDeviceToken()));
		params.add(new BasicNameValuePair("user_lat", AppPreferences.getInstance().getLatitude()));
		params.add(new BasicNameValuePair("user_long", AppPreferences.getInstance().getLongitude()));
		return params;
	}

	public static List<NameValuePair> getUserLogoutParameter() {
		// Sends the same stored device_token as the login requests, read again at call time.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("device_token", AppPreferences.getInstance().getDeviceToken()));
		return params;
	}

	/************************************ Users ************************************/

	public static List<NameValuePair> getNearByUserParameter(String listToken) {
		// listToken is the caller's paging token, forwarded as given; the visitor, like, chat,
		// notification and hangout list requests carry it in the same list_token field.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("list_token", listToken));
		params.add(new BasicNameValuePair("user_lat", AppPreferences.getInstance().getLatitude()));
		params.add(new BasicNameValuePair("user_long", AppPreferences.getInstance().getLongitude()));
		return params;
	}

	/**
	 * type "1" likes the user, "2" blocks the user.
	 */
	public static List<NameValuePair> getLikeOrBlockUserParameter(String userToId, String type) {
		// type is forwarded as given; nothing here checks that it is "1" or "2".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("user_to_id", userToId));
		params.add(new BasicNameValuePair("type", type));
		return params;
	}

	/**
	 * lookingFor: 1 women, 2 men, 3 both. status: 1 online, 2 offline, 3 both.
	 */
	public static List<NameValuePair> getApplyFilterParameter(String ageFrom, String ageTo,
			String distance, String lookingFor, String applyFilter, String status) {
		// Every value is a string sent exactly as given, e.g. ageFrom "18", ageTo "30", lookingFor
		// "3" and status "1" ask for online users of either gender aged 18 to 30.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("age_from", ageFrom));
		params.add(new BasicNameValuePair("age_to", ageTo));
		params.add(new BasicNameValuePair("distance", distance));
		params.add(new BasicNameValuePair("looking_for", lookingFor));
		params.add(new BasicNameValuePair("apply_filter", applyFilter));
		params.add(new BasicNameValuePair("online_status", status));
		return params;
	}

	/**
	 * The own profile is read through the same request as a friend's profile, with both ids set
	 * to the current user.
	 */
	public static List<NameValuePair> getViewUserProfileParameter() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("current_user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		return params;
	}

	public static List<NameValuePair> getUpdateUserProfileParameter(String intrestedIn,
			String gender, String status, String fullName, String dob, String ethnicity,
			String languages, String age, String city) {
		// dob and age are sent side by side and neither is derived from the other here, so the
		// caller keeps them consistent, for example by computing age with AppUtility.getAge from
		// the picked date.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("intrested_in", intrestedIn));
		params.add(new BasicNameValuePair("user_gender", gender));
		params.add(new BasicNameValuePair("status", status));
		params.add(new BasicNameValuePair("user_fullname", fullName));
		params.add(new BasicNameValuePair("dob", dob));
		params.add(new BasicNameValuePair("ethnicity", ethnicity));
		params.add(new BasicNameValuePair("languages", languages));
		params.add(new BasicNameValuePair("user_age", age));
		params.add(new BasicNameValuePair("user_city", city));
		return params;
	}

	/**
	 * user_id is the viewer and user_to_id the viewed profile, the same pair of fields used by the
	 * like, block and send-gift requests.
	 */
	public static List<NameValuePair> getAddVisitorParameter(String userToId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("user_to_id", userToId));
		return params;
	}

	/**
	 * listType "1" profile visitors, "2" visited profiles.
	 */
	public static List<NameValuePair> getVisitorListParameter(String listToken, String listType) {
		// Same fields as getLikeListParameter and getChatListParameter; only the meaning of
		// list_type differs, as their comments give it.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("list_token", listToken));
		params.add(new BasicNameValuePair("list_type", listType));
		return params;
	}

	/**
	 * listType "1" likes you, "2" you like, "3" mutual likes.
	 */
	public static List<NameValuePair> getLikeListParameter(String listToken, String listType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("list_token", listToken));
		params.add(new BasicNameValuePair("list_type", listType));
		return params;
	}

	/**
	 * Has no list_token, so unlike the paged lists this one is asked for in a single request.
	 */
	public static List<NameValuePair> getMyFriendListParameter() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		return params;
	}

	/**
	 * listType "1" matches, "2" all.
	 */
	public static List<NameValuePair> getChatListParameter(String listToken, String listType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("list_token", listToken));
		params.add(new BasicNameValuePair("list_type", listType));
		return params;
	}

	/**
	 * Paged by list_token but with no list_type, so every kind of notification comes in one list.
	 */
	public static List<NameValuePair> getNotoficationListParameter(String listToken) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("list_token", listToken));
		return params;
	}

	/************************************ Coins, VIP, gifts ************************************/

	public static List<NameValuePair> getGetUserCoinParameter() {
		// The same two fields as getRiseUpRequestParameter, getGiftStoreParameter,
		// getGetTagListParameter and getMyFriendListParameter; only the endpoint the caller posts
		// to tells these requests apart.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		return params;
	}

	public static List<NameValuePair> getRiseUpRequestParameter() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		return params;
	}

	/**
	 * coins is forwarded as a string such as "50"; nothing here checks it against the user's
	 * balance.
	 */
	public static List<NameValuePair> getRiseUpUserParameter(String coins) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("coins", coins));
		return params;
	}

	/**
	 * planType "1", "2" or "3" for the three VIP plans.
	 */
	public static List<NameValuePair> getMakeUserVipParameter(String planType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("plan_type", planType));
		return params;
	}

	public static List<NameValuePair> getGiftStoreParameter() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		return params;
	}

	/**
	 * user_id is the sender and user_to_id the recipient of the gift named by giftId.
	 */
	public static List<NameValuePair> getSendGiftParameter(String userToId, String giftId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("user_to_id", userToId));
		params.add(new BasicNameValuePair("gift_id", giftId));
		return params;
	}

	/************************************ Tags and hangouts ************************************/

	public static List<NameValuePair> getGetTagListParameter() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		return params;
	}

	/**
	 * tagName is sent as given, with no trimming and no check for an empty name.
	 */
	public static List<NameValuePair> getAddNewTagParameter(String tagName) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("tag_name", tagName));
		return params;
	}

	public static List<NameValuePair> getShowHangoutParameter(String listToken) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("list_token", listToken));
		return params;
	}

	/**
	 * Selects by tag_id and carries no list_token, unlike getShowHangoutParameter, so this request
	 * has no paging field.
	 */
	public static List<NameValuePair> getShowHangoutByTagParameter(String tagId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("tag_id", tagId));
		return params;
	}

	public static List<NameValuePair> getLikeHangoutParameter(String hangoutId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("hangout_id", hangoutId));
		return params;
	}

	/**
	 * reason is free text sent unchanged as report_reason.
	 */
	public static List<NameValuePair> getReeportHangoutParameter(String hangoutId, String reason) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("hangout_id", hangoutId));
		params.add(new BasicNameValuePair("report_reason", reason));
		return params;
	}

	public static List<NameValuePair> getHangoutCommentListParameter(String hangoutId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("hangout_id", hangoutId));
		return params;
	}

	/**
	 * comment is sent unchanged; any escaping, such as AppUtility.encodeToNonLossyAscii, has to be
	 * done by the caller first.
	 */
	public static List<NameValuePair> getCommentHangoutParameter(String hangoutId, String comment) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", APP_TOKEN));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("hangout_id", hangoutId));
		params.add(new BasicNameValuePair("comment", comment));
		return params;
	}

	/**
	 * mediaType "1" is a photo post (the file at picturePath goes in the "media" part), "4" a
	 * text-only post (picturePath is "").
	 */
	public static MultipartEntityBuilder getCreateHangoutParameter(String description,
			String tagId, String mediaType, String picturePath) {
		// Built as multipart even for a text-only post, so both media types use the same request
		// shape.
		MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
		// BROWSER_COMPATIBLE makes HttpClient write only a Content-Disposition header for each
		// text part, as a browser form post does.
		entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		entityBuilder.addTextBody("app_token", APP_TOKEN);
		entityBuilder.addTextBody("user_id", AppPreferences.getInstance().getUserId());
		entityBuilder.addTextBody("hangout_description", description);
		entityBuilder.addTextBody("tag_id", tagId);
		entityBuilder.addTextBody("media_type", mediaType);
		// Only the empty string skips the file part; a null picturePath would throw
		// NullPointerException here, so text posts must pass "".
		if (!picturePath.equals("")) {
			// FileBody reads the file only when the entity is written, so the file must still
			// exist when the request is actually sent.
			entityBuilder.addPart("media", new FileBody(new File(picturePath)));
		}
		// Returns the builder rather than a built entity, so the caller can still add parts before
		// calling build().
		return entityBuilder;
	}

	/************************************ Photos ************************************/

	public static MultipartEntityBuilder getDeleteUserPicParameter(ArrayList<UserPicsBean> imagesArrayList,
			int position) {
		// position must index imagesArrayList; an index outside it throws
		// IndexOutOfBoundsException before any request is made.
		MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
		entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		entityBuilder.addTextBody("app_token", APP_TOKEN);
		entityBuilder.addTextBody("user_id", AppPreferences.getInstance().getUserId());
		entityBuilder.addTextBody("pic_id", imagesArrayList.get(position).getPicId());
		return entityBuilder;
	}

	/**
	 * Only photos picked on the device (with an image path) are uploaded, each as a file part
	 * "user_pic_" + its slot index.
	 */
	public static MultipartEntityBuilder getUpdateUserPicsParameter(ArrayList<UserPicsBean> imagesArrayList) {
		// E.g. with slots 0 and 2 picked on the device and slot 1 already on the server, the parts
		// are user_pic_0 and user_pic_2, so each file keeps its slot number even with a gap.
		MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
		entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		entityBuilder.addTextBody("app_token", APP_TOKEN);
		entityBuilder.addTextBody("user_id", AppPreferences.getInstance().getUserId());
		// An empty list, or one where no photo has a path, still yields a request with only
		// app_token and user_id.
		for (int i = 0; i < imagesArrayList.size(); i++) {
			if (!imagesArrayList.get(i).getImagePath().equals("")) {
				entityBuilder.addPart("user_pic_" + i,
						new FileBody(new File(imagesArrayList.get(i).getImagePath())));
			}
		}
		return entityBuilder;
	}
}
