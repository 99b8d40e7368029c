package com.torletec.zing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torletec.zing.util.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test support: the backend stand-in, called the way another device would call it, and the wait
 * for the app's background work.
 */
public final class StandIn {

	private StandIn() {
	}

	/**
	 * Starts the backend stand-in once for the JVM and empties it; the app's preferences singleton
	 * is dropped, as each test has a new application.
	 */
	public static void fresh() throws Exception {
		// Dropped before anything reads preferences, so getInstance builds a new one on this
		// test's application.
		AppPreferences.instance = null;
		backend.Backend.start();
		backend.Backend.reset();
	}

	/** Posts form fields (name, value, name, value, ...) and returns the JSON reply. */
	public static JSONObject post(String url, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// Fields must come in name/value pairs. An odd count throws ArrayIndexOutOfBoundsException
		// on the last name. Only values are URL-encoded; names are sent as given.
		for (int i = 0; i < fields.length; i += 2) {
			// For example, ("a", "x y", "b", "1") gives the body a=x+y&b=1.
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// HttpURLConnection throws here on an HTTP error status, so a failing call fails the test
		// instead of returning a reply.
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(reply);
		}
		// The reply must be a JSON object; anything else throws JSONException.
		return new JSONObject(reply.toString("UTF-8"));
	}

	/** Signs a user up (gender "1" female, "2" male) and returns the sign-in reply. */
	public static JSONObject signUp(String email, String password, String name, String gender) throws Exception {
		// The sign-up reply is ignored. Every user gets the same city and coordinates, which is
		// why profiles show "0.0 Miles, Springfield".
		post("https://www.api-server.example/user-signup", "user_email", email, "user_password", password,
				"user_fullname", name, "user_gender", gender, "user_dob", "1990-05-01", "user_city", "Springfield",
				"user_lat", "40.0", "user_long", "-75.0");
		return post("https://www.api-server.example/user-login", "user_email", email, "user_password", password,
				"user_lat", "40.0", "user_long", "-75.0");
	}

	/** Stores the signed-in user from the login reply as SignInActivity does (the fields the tests use). */
	public static void signIn(JSONObject login) throws Exception {
		AppPreferences prefs = AppPreferences.getInstance();
		prefs.setUserId(login.getString("user_id"));
		prefs.setUserFullName(login.getString("user_fullname"));
		prefs.setUserEmail(login.getString("user_email"));
		prefs.setUserCity(login.getString("user_city"));
		prefs.setReferalCode(login.getString("referral_code"));
		prefs.setTotalCoins(login.getString("my_coins"));
		// Any is_vip other than "0" counts as VIP.
		prefs.setUserIsVip(!login.getString("is_vip").equals("0"));
		JSONArray pics = login.getJSONArray("user_profile_pic");
		// With no picture in the reply, the stored picture is left as it was.
		if (pics.length() > 0) {
			prefs.setUserProfiilePic(pics.getJSONObject(0).getString("pic_url").trim());
		}
		prefs.setUserLoggedIn(true);
	}

	public static String id(JSONObject user) throws Exception {
		return user.getString("user_id");
	}

	/** Posts to the named call as the user (user_id first, then the fields); the host doesn't matter. */
	public static JSONObject call(String name, JSONObject user, String... fields) throws Exception {
		// For example, call("x", user, "a", "1") posts user_id=<the user's id>&a=1.
		String[] all = new String[fields.length + 2];
		all[0] = "user_id";
		all[1] = id(user);
		System.arraycopy(fields, 0, all, 2, fields.length);
		return post("https://www.api.example/" + name, all);
	}

	/** Runs the main looper until the app's background work has posted its results. */
	public static void settle() throws InterruptedException {
		// 25 rounds of 40 ms give about one second of wall time per settle.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
	}

	/**
	 * Gives the app's background work time to finish while the main looper stays idle: what a
	 * screen's lists hold must not change meanwhile, as only the main thread may touch them.
	 */
	public static void backgroundOnly() throws InterruptedException {
		Thread.sleep(2000);
	}

	/** Settles until the condition holds, for at most a minute, and asserts it. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
			settle();
		}
		// Checked once more after the loop, so running out of rounds fails the test instead of
		// returning quietly.
		assertTrue(condition.getAsBoolean());
	}
}
