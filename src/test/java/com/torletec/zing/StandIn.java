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
		AppPreferences.instance = null;
		backend.Backend.start();
		backend.Backend.reset();
	}

	/** Posts form fields (name, value, name, value, ...) and returns the JSON reply. */
	public static JSONObject post(String url, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(reply);
		}
		return new JSONObject(reply.toString("UTF-8"));
	}

	/** Signs a user up (gender "1" female, "2" male) and returns the sign-in reply. */
	public static JSONObject signUp(String email, String password, String name, String gender) throws Exception {
		post("https://www.api-server.example/user-signup", "user_email", email, "user_password", password,
				"user_fullname", name, "user_gender", gender, "user_dob", "1990-05-01", "user_city", "Springfield",
				"user_lat", "40.0", "user_long", "-75.0");
		return post("https://www.api-server.example/user-login", "user_email", email, "user_password", password,
				"user_lat", "40.0", "user_long", "-75.0");
	}

	/** Runs the main looper until the app's background work has posted its results. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
	}

	/** Settles until the condition holds, for at most a minute, and asserts it. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
			settle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
