/*
 * Chooses the first real screen from the stored sign-in state and leaves at once, so its own
 * layout shows only briefly.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.util.AppPreferences;

/**
 * Launcher: opens the home screen for a signed-in user, the welcome screen otherwise.
 */
public class SplashActivity extends Activity {

	private static final String LOG_TAG = SplashActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");

		Intent intent;
		if (AppPreferences.getInstance().isUserLoggedIn()) {
			intent = new Intent(SplashActivity.this, MainActivity.class);
		} else {
			intent = new Intent(SplashActivity.this, WelcomeActivity.class);
		}
		startActivity(intent);
		// Finishing removes the launcher from the back stack, so Back from either target screen
		// does not return here.
		finish();
	}
}
