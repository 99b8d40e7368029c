/*
 * Walks the app's screens from the manifest's launcher activity and prints what each one shows,
 * for reading rather than asserting. Each screen is built from the intent the previous screen
 * started, given time for background work, and printed. Its title is printed first, then its
 * content tree, depth first. The walk ends when a screen starts nothing or after ten screens. The
 * backend is started but not reset, so data from earlier runs in the same JVM stays visible.
 */
package com.torletec.zing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The start (README): Robolectric as the host launches the manifest's launcher activity against
 * the backend stand-in, follows the activities each screen starts and prints what each shows.
 * Run alone with -Dtest=StartApp; the normal test run leaves it out.
 */
@RunWith(ZingTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		backend.Backend.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The intent is null when the previous screen started nothing, which ends the walk, and
		// the counter stops an endless chain of screens.
		for (int screens = 0; intent != null && screens < 10; screens++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			System.out.println("== " + type.getSimpleName());
			View title = activity.findViewById(R.id.textActionbarTitle);
			// The title is printed once here, and print skips that view so it does not appear
			// twice.
			if (title instanceof TextView && title.isShown()) {
				System.out.println("title: " + ((TextView) title).getText());
			}
			print(activity.findViewById(android.R.id.content), title);
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	/** Runs the main looper and gives background work time to post its results. */
	private static void settle() throws InterruptedException {
		// Thirty rounds of 100 ms give background work about three seconds to post its results to
		// the main looper.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	private static void print(View view, View title) {
		// A hidden view ends the walk for its whole subtree, so hidden children are never printed.
		if (view == null || !view.isShown() || view == title) {
			return;
		}
		// Views without an id give an empty name instead of a resource lookup.
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		// EditText is tested before TextView because an EditText is also a TextView; an empty
		// field prints its hint in parentheses.
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			System.out.println("field " + name + ": " + (field.getText().length() > 0 ? field.getText() : "(" + field.getHint() + ")"));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// A TextView counts as a button when it is a Button or when it has a click listener,
			// as clickable labels do.
			boolean button = view instanceof Button || view.hasOnClickListeners();
			System.out.println((button ? "button: " : "text: ") + ((TextView) view).getText());
		} else if (view instanceof ImageButton) {
			System.out.println("button: " + name);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), title);
			}
		}
	}
}
