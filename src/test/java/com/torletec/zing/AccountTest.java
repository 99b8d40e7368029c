/*
 * Robolectric tests that drive the account screens: sign-in field checks, forgot password, sign-up
 * with a birthday picker and a promo code, and log out. Every test starts from StandIn.fresh(),
 * and accounts a test needs are created through StandIn.signUp before any screen is built. The
 * helpers type into fields, click, and then either settle or poll with until before reading a
 * field error, the message of the latest alert, or the next started intent. The sign-up test
 * passes the promo result back by hand, because the two activities are built separately.
 */
package com.torletec.zing;

import static com.torletec.zing.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torletec.zing.activity.ForgotPasswordActivity;
import com.torletec.zing.activity.MainActivity;
import com.torletec.zing.activity.PromocodeActivity;
import com.torletec.zing.activity.SignInActivity;
import com.torletec.zing.activity.SignUpActivity;
import com.torletec.zing.activity.WelcomeActivity;
import com.torletec.zing.util.AppPreferences;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account: sign-in field checks, forgot password, sign up with a promo code, log out. */
@RunWith(ZingTestRunner.class)
public class AccountTest {

	/**
	 * Runs before each test, so every test begins from StandIn.fresh() rather than from whatever
	 * the previous test left behind.
	 */
	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
	}

	/**
	 * Casting to TextView also covers EditText fields; the text is set directly, with no key
	 * events.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the button, settles, and returns the field's error (cleared for the next case). */
	private static String errorAfter(Activity activity, int button, int field) throws Exception {
		activity.findViewById(button).performClick();
		StandIn.settle();
		EditText editText = activity.findViewById(field);
		CharSequence error = editText.getError();
		// Clearing the error means the next call reads only the error set by its own click;
		// otherwise a stale error from an earlier case could satisfy the assertion.
		editText.setError(null);
		return error == null ? null : error.toString();
	}

	/**
	 * Returns null both when no alert was ever shown and when the latest alert has been dismissed,
	 * so tests can poll it with until and assert it is gone. Only the most recent alert is looked
	 * at.
	 */
	private static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
	}

	/**
	 * Clicks BUTTON_POSITIVE or BUTTON_NEGATIVE on the latest alert, then settles so the work the
	 * button starts has run before the caller asserts.
	 */
	private static void press(int button) throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		StandIn.settle();
	}

	/**
	 * peekNextStartedActivity leaves the intent in place, so a later getNextStartedActivity, as in
	 * the sign-up test, still receives it.
	 */
	private static boolean opened(Activity activity, Class<?> next) {
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		return intent != null && intent.getComponent().getClassName().equals(next.getName());
	}

	/**
	 * Builds a new SignInActivity each time and blocks until MainActivity is started; callers then
	 * read what sign-in stored in AppPreferences.
	 */
	private static void signIn(String email, String password) throws Exception {
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		type(activity, R.id.editTextEmailLogin, email);
		type(activity, R.id.editTextPasswordLogin, password);
		activity.findViewById(R.id.btnSignInLogin).performClick();
		until(() -> opened(activity, MainActivity.class));
	}

	/**
	 * Three cases, in order: an empty e-mail, a password of one space with a good e-mail, and an
	 * address with no dot after the at sign, which the validator's pattern refuses. Each case sets
	 * both fields, so only the field under test can fail.
	 */
	@Test
	public void signInChecksPutTheirErrorOnTheFieldAndSendNothing() throws Exception {
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		type(activity, R.id.editTextPasswordLogin, "secret");
		assertEquals(activity.getString(R.string.enter_email),
				errorAfter(activity, R.id.btnSignInLogin, R.id.editTextEmailLogin));
		type(activity, R.id.editTextEmailLogin, "anna@example.com");
		type(activity, R.id.editTextPasswordLogin, " ");
		assertEquals(activity.getString(R.string.enter_password),
				errorAfter(activity, R.id.btnSignInLogin, R.id.editTextPasswordLogin));
		type(activity, R.id.editTextEmailLogin, "anna@example");
		type(activity, R.id.editTextPasswordLogin, "secret");
		assertEquals(activity.getString(R.string.msgValidEmail),
				errorAfter(activity, R.id.btnSignInLogin, R.id.editTextEmailLogin));

		// Nothing was sent: no token fetched, no reply shown, no screen opened.
		assertEquals("", AppPreferences.getInstance().getDeviceToken());
		assertNull(alertMessage());
		// A null next intent shows that none of the three clicks opened a screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordForAKnownAddressShowsTheMessageAndOkCloses() throws Exception {
		// The account must exist before the request, so that the known-address reply comes back.
		StandIn.signUp("anna@example.com", "secret", "Anna", "1");
		ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		type(activity, R.id.editTextEmailForgot, "anna@example.com");
		activity.findViewById(R.id.btnDoneForgotPassword).performClick();
		// The reply arrives asynchronously, so the alert is polled for rather than read straight
		// after the click.
		until(() -> alertMessage() != null);

		assertEquals("Instructions to reset your password have been sent to anna@example.com.", alertMessage());
		// Checking that the screen is not yet finishing proves it is the OK button, not the reply,
		// that closes it.
		assertFalse(activity.isFinishing());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void forgotPasswordRefusesBadAddressesAndStaysOnAnUnknownOne() throws Exception {
		ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		type(activity, R.id.editTextEmailForgot, "  ");
		assertEquals(activity.getString(R.string.enter_email),
				errorAfter(activity, R.id.btnDoneForgotPassword, R.id.editTextEmailForgot));
		type(activity, R.id.editTextEmailForgot, "anna.example.com");
		assertEquals(activity.getString(R.string.msgValidEmail),
				errorAfter(activity, R.id.btnDoneForgotPassword, R.id.editTextEmailForgot));
		assertNull(alertMessage());

		type(activity, R.id.editTextEmailForgot, "nobody@example.com");
		activity.findViewById(R.id.btnDoneForgotPassword).performClick();
		until(() -> alertMessage() != null);
		assertEquals("No account is registered with this e-mail address.", alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.isFinishing());
		// The typed address stays in the field after OK, so the user can correct it.
		assertEquals("nobody@example.com", text(activity, R.id.editTextEmailForgot));
	}

	/**
	 * Clicking the birthday field opens the picker, which is then read as the latest dialog.
	 * updateDate takes the 0-based month that Calendar.MONTH returns, so May arrives as 4 and is
	 * shown as 05. A settle follows both the opening click and the OK click.
	 */
	private static void pickDate(SignUpActivity activity, Calendar day) throws InterruptedException {
		activity.findViewById(R.id.editTextDobSignUp).performClick();
		StandIn.settle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.settle();
	}

	/** Taps the promo code line and starts the PromocodeActivity it asked for. */
	private static PromocodeActivity openPromocode(SignUpActivity signUp) {
		signUp.findViewById(R.id.textPromoCodeSignUp).performClick();
		ShadowActivity.IntentForResult started = shadowOf(signUp).getNextStartedActivityForResult();
		assertEquals(PromocodeActivity.class.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(PromocodeActivity.class, started.intent).setup().get();
	}

	/**
	 * The result is complete only once the promo screen is finishing. Its result code and data are
	 * then handed to the sign-up through receiveResult, using an intent that names the same
	 * component that was started for a result.
	 */
	private static Intent returnPromocode(SignUpActivity signUp, PromocodeActivity promo) {
		assertTrue(promo.isFinishing());
		Intent data = shadowOf(promo).getResultIntent();
		shadowOf(signUp).receiveResult(new Intent(signUp, PromocodeActivity.class), shadowOf(promo).getResultCode(), data);
		return data;
	}

	@Test
	public void newUserSignsUpWithAPromoCodeAndSignsIn() throws Exception {
		// The friend's account is created first, so that its referral_code exists to be typed.
		JSONObject friend = StandIn.signUp("bert@example.com", "secret", "Bert", "2");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.textSignUpWelcome).performClick();
		assertTrue(opened(welcome, SignUpActivity.class));
		// Builds the sign-up screen from the intent Welcome started, not from a bare intent.
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();

		type(signUp, R.id.editTextEmailSignUp, "anna@example.com");
		type(signUp, R.id.editTextPasswordSignUp, "secret");
		type(signUp, R.id.editTextNickNameSignUp, "Anna");
		signUp.findViewById(R.id.radioFemaleSignUp).performClick();
		Calendar birthday = Calendar.getInstance();
		// Only the date is set; the time of day stays at now, and the field shows it in
		// year-month-day form.
		birthday.set(1990, Calendar.MAY, 1);
		pickDate(signUp, birthday);
		assertEquals("1990-05-01", text(signUp, R.id.editTextDobSignUp));
		type(signUp, R.id.editTextCitySignUp, "Springfield");

		PromocodeActivity promo = openPromocode(signUp);
		type(promo, R.id.editTextPromoCode, friend.getString("referral_code"));
		promo.findViewById(R.id.btnApply).performClick();
		// Waits for the apply reply; the screen finishes only after the code is accepted.
		until(promo::isFinishing);
		Intent applied = returnPromocode(signUp, promo);
		assertEquals("Bert", applied.getStringExtra("refer_by"));
		assertEquals("10", applied.getStringExtra("coins"));
		// After a code is applied, the promo line shows the code in place of its hint.
		assertEquals(friend.getString("referral_code"), text(signUp, R.id.textPromoCodeSignUp));

		signUp.findViewById(R.id.btnSignUp).performClick();
		until(() -> alertMessage() != null);
		assertEquals("Your account has been created. Please sign in.", alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(opened(signUp, SignInActivity.class));

		signIn("anna@example.com", "secret");
		assertEquals("Anna", AppPreferences.getInstance().getUserFullName());
		// The test expects 20 coins on the new account after signing in, with the applied code
		// worth "10".
		assertEquals("20", AppPreferences.getInstance().getTotalCoins());
	}

	@Test
	public void signUpChecksAndPromoCodeWrongOrSkipped() throws Exception {
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		signUp.findViewById(R.id.btnSignUp).performClick();
		assertEquals(signUp.getString(R.string.enterAllDetail), ShadowToast.getTextOfLatestToast());

		type(signUp, R.id.editTextEmailSignUp, "anna.example.com");
		type(signUp, R.id.editTextPasswordSignUp, "secret");
		type(signUp, R.id.editTextNickNameSignUp, "Anna");
		type(signUp, R.id.editTextCitySignUp, "Springfield");
		// The picker refuses an age under 13 (the field stays empty) and takes 13 years to the day.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.YEAR, -12);
		pickDate(signUp, day);
		assertEquals("", text(signUp, R.id.editTextDobSignUp));
		// day is reused, so this second pick lands one more year back from the refused one.
		day.add(Calendar.YEAR, -1);
		pickDate(signUp, day);
		assertFalse(text(signUp, R.id.editTextDobSignUp).isEmpty());
		signUp.findViewById(R.id.btnSignUp).performClick();
		assertEquals(signUp.getString(R.string.msgEnterGenter), ShadowToast.getTextOfLatestToast());
		signUp.findViewById(R.id.radioMaleSignUp).performClick();
		signUp.findViewById(R.id.btnSignUp).performClick();
		assertEquals(signUp.getString(R.string.msgValidEmail), ShadowToast.getTextOfLatestToast());
		// Settling before assertNull gives any request the click might have started time to show
		// its alert.
		StandIn.settle();
		assertNull(alertMessage());

		// A wrong code shows the server's message and the promo screen stays.
		PromocodeActivity promo = openPromocode(signUp);
		type(promo, R.id.editTextPromoCode, "NOPE");
		promo.findViewById(R.id.btnApply).performClick();
		until(() -> alertMessage() != null);
		assertEquals("This promo code is not valid.", alertMessage());
		assertFalse(promo.isFinishing());
		// Dismissing the alert with OK lets the Skip button be clicked next.
		press(DialogInterface.BUTTON_POSITIVE);

		// Skip returns "isapplied" "2" and the sign-up keeps no code.
		promo.findViewById(R.id.btnSkip).performClick();
		Intent skipped = returnPromocode(signUp, promo);
		assertEquals("2", skipped.getStringExtra("isapplied"));
		// With no code applied, the promo line falls back to its hint text.
		assertEquals(signUp.getString(R.string.hint_promo_code_signup), text(signUp, R.id.textPromoCodeSignUp));
	}

	@Test
	public void logOutAfterCancelTellsTheServerClearsAllAndOpensSignIn() throws Exception {
		JSONObject account = StandIn.signUp("anna@example.com", "secret", "Anna", "1");
		signIn("anna@example.com", "secret");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tabProfile).performClick();
		// The tab's own coin fetch is done before the log out starts.
		until(() -> main.findViewById(R.id.textCoins) != null && "10".equals(text(main, R.id.textCoins)));
		Context context = RuntimeEnvironment.getApplication();

		assertFalse(context.getSharedPreferences("applozic_user", Context.MODE_PRIVATE).getAll().isEmpty());
		// Reads the account's is_online state through StandIn.call; after sign-in it is "1".
		assertEquals("1", StandIn.call("view-friends-profile", account).getString("is_online"));

		main.findViewById(R.id.layoutLogout).performClick();
		assertEquals(main.getString(R.string.msg_logout), alertMessage());
		// The negative button is the cancel choice, so the user stays logged in and no sign-in
		// screen starts.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(AppPreferences.getInstance().isUserLoggedIn());
		assertFalse(opened(main, SignInActivity.class));

		main.findViewById(R.id.layoutLogout).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// The log out request is asynchronous and sign-in opens only after it, so the test polls.
		until(() -> opened(main, SignInActivity.class));
		assertFalse(AppPreferences.getInstance().isUserLoggedIn());
		// After log out the stored user id reads as an empty string, not null.
		assertEquals("", AppPreferences.getInstance().getUserId());
		assertTrue(context.getSharedPreferences("applozic_user", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals("0", StandIn.call("view-friends-profile", account).getString("is_online"));
	}
}
