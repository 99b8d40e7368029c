/*
 * Checks which screen the app's launcher activity opens, depending on whether a logged-in user is
 * stored. The launch helper resolves the launcher from the package manager and starts it with that
 * intent. It then returns the intent of whatever screen the launcher started next.
 */
package com.torletec.zing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.torletec.zing.activity.MainActivity;
import com.torletec.zing.activity.WelcomeActivity;
import com.torletec.zing.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Launch: the manifest's launcher opens Welcome when logged out and Main when logged in. */
@RunWith(ZingTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
	}

	private Intent launch() {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the manifest, so this follows whatever activity is
		// declared as the launcher rather than a named class.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull(launcher);
		Activity splash = Robolectric.buildActivity(launcherClass(launcher), launcher).setup().get();
		// Returns only the first activity that was started; any later start stays queued.
		return shadowOf(splash).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> launcherClass(Intent launcher) {
		try {
			return (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A launcher class that cannot be loaded fails the test rather than being skipped.
			throw new AssertionError(e);
		}
	}

	@Test
	public void loggedOutOpensWelcomeWithSignInAndSignUp() {
		Intent next = launch();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		// Lets timed work that the welcome screen posts run before its buttons are checked.
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
		TextView signIn = welcome.findViewById(R.id.btnSignIn);
		TextView signUp = welcome.findViewById(R.id.textSignUpWelcome);
		assertEquals(android.view.View.VISIBLE, signIn.getVisibility());
		assertEquals(android.view.View.VISIBLE, signUp.getVisibility());
		assertEquals(welcome.getString(R.string.login), signIn.getText().toString());
	}

	@Test
	public void loggedInOpensMain() {
		// The stored user id and the logged-in flag are both set before launch.
		AppPreferences.getInstance().setUserId("1");
		AppPreferences.getInstance().setUserLoggedIn(true);
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}
}
