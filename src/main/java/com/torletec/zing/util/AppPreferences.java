/*
 * Stores the signed-in user's profile, location, login flag, device token and search filter
 * settings in the private SharedPreferences file Zing_Pref. getInstance lazily builds one shared
 * object from ZingApplication's application context, and every setter writes through the single
 * Editor made in the constructor and commits at once, so a value read right after a set is already
 * saved. Getters fall back to a default when a key was never written: an empty string for most
 * text, "0" for coins, false for flags and fixed numbers for the filters. Key strings begin with
 * "set" even when read by a getter, so setter and getter must use the same literal.
 */
package com.torletec.zing.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torletec.zing.ZingApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppPreferences {
	public static final String APP_SHARED_PREFS = "Zing_Pref";
	public SharedPreferences appSharedPrefs;
	public SharedPreferences.Editor prefsEditor;
	/**
	 * Holds the shared object once getInstance has built it; stays null until the first call.
	 */
	public static AppPreferences instance = null;
	public static String firstLaunch = null;

	public AppPreferences(Context context) {
		this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
		// One editor is kept for the object's lifetime; each put on it is written out by the
		// commit that follows it.
		this.prefsEditor = appSharedPrefs.edit();
	}

	public static AppPreferences getInstance() {

		// instanceof is false only for null, so a new object is built on the first call alone and
		// later calls return the stored one.
		if (AppPreferences.instance instanceof AppPreferences)
			instance = AppPreferences.instance;
		else {
			instance = new AppPreferences(ZingApplication.getInstance()
					.getApplicationContext());

		}
		return instance;
	}

	public void setLatitude(String latitude) {
		prefsEditor.putString("setLatitude", latitude);
		// commit writes synchronously on the calling thread and returns whether it succeeded; that
		// result is ignored here and in every other setter.
		prefsEditor.commit();
	}

	public String getLatitude() {
		return appSharedPrefs.getString("setLatitude", "");
	}

	public void setLongitude(String longitude) {
		prefsEditor.putString("setLongitude", longitude);
		prefsEditor.commit();
	}

	public String getLongitude() {
		return appSharedPrefs.getString("setLongitude", "");
	}
	
	public void setUserLatitude(String latitude) {
		prefsEditor.putString("setUserLatitude", latitude);
		prefsEditor.commit();
	}

	public String getUserLatitude() {
		return appSharedPrefs.getString("setUserLatitude", "");
	}

	public void setUserLongitude(String longitude) {
		prefsEditor.putString("setUserLongitude", longitude);
		prefsEditor.commit();
	}

	public String getUserLongitude() {
		return appSharedPrefs.getString("setUserLongitude", "");
	}
	
	public void setReferalCode(String referalCode) {
		prefsEditor.putString("setReferalCode", referalCode);
		prefsEditor.commit();
	}

	public String getReferalCode() {
		return appSharedPrefs.getString("setReferalCode", "");
	}
	
	public void setUserProfilePics(ArrayList<String> itemArrayList) {

		Gson gson = new Gson();
		// The list is kept as one JSON string, for example ["a.jpg","b.jpg"], since
		// SharedPreferences has no list type.
		String json = gson.toJson(itemArrayList);
		prefsEditor.putString("setUserProfilePics", json);
		prefsEditor.commit();

	}
	
	public ArrayList<String> getUserProfilePics() {
		Gson gson = new Gson();
		// The default is null, so Gson returns null rather than an empty list when no pictures
		// were ever saved; callers must check for it.
		String json = appSharedPrefs.getString("setUserProfilePics", null);
		// The anonymous TypeToken subclass keeps the ArrayList<String> element type, which a plain
		// class literal would lose to erasure.
		Type type = new TypeToken<ArrayList<String>>() {
		}.getType();
		return gson.fromJson(json, type);
	}
	
	public void setUserType(int userType) {
		prefsEditor.putInt("setUserType", userType);
		prefsEditor.commit();
	}

	public int getUserType() {
		return appSharedPrefs.getInt("setUserType", 0);
	}
	
	public void setUserLoggedIn(boolean value) {
		prefsEditor.putBoolean("isUserLoggedIn", value);
		prefsEditor.commit();
	}

	public boolean isUserLoggedIn() {
		return appSharedPrefs.getBoolean("isUserLoggedIn", false);
	}
	
	public void setDeviceToken(String token) {
		prefsEditor.putString("setDeviceToken", token);
		prefsEditor.commit();
	}
	
	public String getDeviceToken() {
		return appSharedPrefs.getString("setDeviceToken", "");
	}

	public void setUserProfiilePic(String profilePic) {
		// The key has the double i; getUserProfilePic reads the same literal, so both must change
		// together.
		prefsEditor.putString("setUserProfiilePic", profilePic);
		prefsEditor.commit();
	}
	
	public String getUserProfilePic() {
		return appSharedPrefs.getString("setUserProfiilePic", "");
	}
	
	public void setUserId(String userId) {
		prefsEditor.putString("setUserId", userId);
		prefsEditor.commit();
	}

	public String getUserId() {
		return appSharedPrefs.getString("setUserId", "");
	}

	public void setUserFullName(String name) {
		prefsEditor.putString("setUserFullName", name);
		prefsEditor.commit();
	}

	public String getUserFullName() {
		return appSharedPrefs.getString("setUserFullName", "");
	}

	public void setUserEmail(String email) {
		prefsEditor.putString("setUserEmail", email);
		prefsEditor.commit();
	}

	public String getUserEmail() {
		return appSharedPrefs.getString("setUserEmail", "");
	}

	public void setUserAge(String age) {
		prefsEditor.putString("setUserAge", age);
		prefsEditor.commit();
	}

	public String getUserAge() {
		return appSharedPrefs.getString("setUserAge", "");
	}

	public void setUserGender(String gender) {
		prefsEditor.putString("setUserGender", gender);
		prefsEditor.commit();
	}

	public String getUserGender() {
		return appSharedPrefs.getString("setUserGender", "");
	}
	
	public void setUserCountry(String country) {
		prefsEditor.putString("setUserCountry", country);
		prefsEditor.commit();
	}

	public String getUserCountry() {
		return appSharedPrefs.getString("setUserCountry", "");
	}

	public void setUserLanguages(String languages) {
		prefsEditor.putString("setUserLanguages", languages);
		prefsEditor.commit();
	}

	public String getUserLanguages() {
		return appSharedPrefs.getString("setUserLanguages", "");
	}

	public void setUserEthnicity(String ethnicity) {
		prefsEditor.putString("setUserEthnicity", ethnicity);
		prefsEditor.commit();
	}

	public String getUserEthnicity() {
		return appSharedPrefs.getString("setUserEthnicity", "");
	}

	public void setUserCity(String city) {
		prefsEditor.putString("setUserCity", city);
		prefsEditor.commit();
	}

	public String getUserCity() {
		return appSharedPrefs.getString("setUserCity", "");
	}

	public void setTotalCoins(String coins) {
		prefsEditor.putString("setTotalCoins", coins);
		prefsEditor.commit();
	}

	public String getTotalCoins() {
		// Coins are stored as text; with nothing saved this gives "0" rather than an empty string,
		// so the value can still be read as a number.
		return appSharedPrefs.getString("setTotalCoins", "0");
	}

	public void setUserIsVip(boolean value) {
		prefsEditor.putBoolean("setUserIsVip", value);
		prefsEditor.commit();
	}

	public boolean getUserIsVip() {
		return appSharedPrefs.getBoolean("setUserIsVip", false);
	}

	public void setUserIntrestedIn(boolean value) {
		prefsEditor.putBoolean("setUserIntrestedIn", value);
		prefsEditor.commit();
	}

	public boolean getUserIntrestedIn() {
		return appSharedPrefs.getBoolean("setUserIntrestedIn", false);
	}
	
	public void setFilterAgeFrom(int value) {
		prefsEditor.putInt("setFilterAgeFrom", value);
		prefsEditor.commit();
	}

	public int getFilterAgeFrom() {
		// With no saved filter the age range defaults to 18 through 80, the upper bound coming
		// from getFilterAgeTo.
		return appSharedPrefs.getInt("setFilterAgeFrom", 18);
	}
	
	public void setFilterAgeTo(int value) {
		prefsEditor.putInt("setFilterAgeTo", value);
		prefsEditor.commit();
	}

	public int getFilterAgeTo() {
		return appSharedPrefs.getInt("setFilterAgeTo", 80);
	}
	
	public void setFilterDistance(int value) {
		prefsEditor.putInt("setFilterDistance", value);
		prefsEditor.commit();
	}

	public int getFilterDistance() {
		// Distance defaults to 100 when it was never set.
		return appSharedPrefs.getInt("setFilterDistance", 100);
	}
	
	public void setFilterLookingFor(int value) {
		prefsEditor.putInt("setFilterLookingFor", value);
		prefsEditor.commit();
	}

	public int getFilterLookingFor() {
		// Defaults to 3 when never set, the same default getFilterStatus uses.
		return appSharedPrefs.getInt("setFilterLookingFor", 3);
	}
	
	public void setFilterStatus(int value) {
		prefsEditor.putInt("setFilterStatus", value);
		prefsEditor.commit();
	}

	public int getFilterStatus() {
		return appSharedPrefs.getInt("setFilterStatus", 3);
	}
	
	/**
	 * Returns the underlying preferences object, so callers can read any key directly rather than
	 * through these accessors.
	 */
	public SharedPreferences getsharedprefernce()
	{
		return appSharedPrefs;
	}

}
