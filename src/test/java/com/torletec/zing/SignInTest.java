/*
 * Signs in through SignInActivity's form against the backend. A user is first created with
 * StandIn.signUp, then the email and password are typed and the button is clicked. The helper
 * settles the main looper, and each test waits with StandIn.until for the outcome. A correct
 * password must open MainActivity and fill AppPreferences and the chat user's preference file from
 * the server's reply. A wrong one must show the server's message and store no user.
 */
package com.torletec.zing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.torletec.zing.activity.MainActivity;
import com.torletec.zing.activity.SignInActivity;
import com.torletec.zing.util.AppPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in against the backend stand-in. */
@RunWith(ZingTestRunner.class)
public class SignInTest {

	/**
	 * A new SignInActivity is built for each test, after the backend and preferences are reset.
	 */
	private SignInActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
		activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
	}

	/**
	 * The fields are set directly and the button is clicked, so whatever the click handler
	 * validates runs on exactly these strings.
	 */
	private void signIn(String email, String password) throws Exception {
		((EditText) activity.findViewById(R.id.editTextEmailLogin)).setText(email);
		((EditText) activity.findViewById(R.id.editTextPasswordLogin)).setText(password);
		activity.findViewById(R.id.btnSignInLogin).performClick();
		// One settle gives the background login about a second; callers wait longer with until
		// when the reply is slower.
		StandIn.settle();
	}

	@Test
	public void signedUpUserSignsInAndMainOpens() throws Exception {
		JSONObject account = StandIn.signUp("anna@example.com", "secret", "Anna", "1");
		signIn("anna@example.com", "secret");
		// Peek keeps the intent queued, so getNextStartedActivity below still returns it.
		StandIn.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		AppPreferences prefs = AppPreferences.getInstance();
		assertTrue(prefs.isUserLoggedIn());
		// The id and referral code come from the server's reply, so they are compared with what
		// signUp returned rather than with fixed values.
		assertEquals(account.getString("user_id"), prefs.getUserId());
		assertEquals("Anna", prefs.getUserFullName());
		assertEquals("anna@example.com", prefs.getUserEmail());
		assertEquals(account.getString("referral_code"), prefs.getReferalCode());
		// The device token's value is not known here, so the test only checks that one was stored.
		assertTrue(prefs.getDeviceToken().length() > 0);
		// The chat account is the user's own: the server's user id and the user's password.
		SharedPreferences chat = activity.getSharedPreferences("applozic_user", Context.MODE_PRIVATE);
		// This is the applozic_user preference file that UserClientService.register fills when
		// UserLoginTask runs.
		assertEquals(account.getString("user_id"), chat.getString("userId", null));
		assertEquals("secret", chat.getString("password", null));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		StandIn.signUp("anna@example.com", "secret", "Anna", "1");
		signIn("anna@example.com", "wrong");
		StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		// A failed sign-in must not move on to another screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The password is not correct.", shadowOf(alert).getMessage().toString());
		// The user id must still be empty, so nothing from a failed reply was stored.
		assertEquals("", AppPreferences.getInstance().getUserId());
	}
}
