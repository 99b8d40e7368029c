package com.torletec.zing.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.torletec.zing.listner.AlertListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: connectivity, alerts, toasts, name masking, text escaping, date
 * formatting, age and the store page.
 */
public class AppUtility {

	/**
	 * There is one listener for every alert, and a later setAlertListener replaces it. While it is
	 * null, button presses go nowhere.
	 */
	private static AlertListener alertListener = null;

	/**
	 * The listener receives the button presses of the alerts shown afterwards, with the alert's
	 * type and its message.
	 */
	public static void setAlertListener(AlertListener listener) {
		alertListener = listener;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Shows an alert with a positive button and, when negative is not empty, a negative button.
	 * isCancelable lets the back key close it; isTryAgain makes the positive button report
	 * Alert_TryAgain instead of PositiveButtonPressed. type is handed back to the listener.
	 */
	public static void ShowAlertDialog(Context context, String title, final String msg,
			String positive, String negative, boolean isCancelable, final boolean isTryAgain,
			final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(isCancelable);
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (alertListener != null) {
					if (isTryAgain)
						alertListener.Alert_TryAgain(type);
					else
						alertListener.PositiveButtonPressed(type, msg);
				}
			}
		});
		// A null or empty negative label gives an alert with a single button.
		if (negative != null && !negative.equals("")) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (alertListener != null)
						alertListener.NegativeButtonPressed(type, msg);
				}
			});
		}
		builder.create().show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The name as a non-VIP user sees it: the first letter, the rest hidden behind stars.
	 */
	public static String getName(String name) {
		// Spaces stay, so word breaks remain visible: "Anna Lee" becomes "A*** ***". A blank name
		// gives "".
		String trimmed = name.trim();
		if (trimmed.equals(""))
			return trimmed;
		StringBuilder masked = new StringBuilder();
		masked.append(trimmed.charAt(0));
		for (int i = 1; i < trimmed.length(); i++) {
			masked.append(trimmed.charAt(i) == ' ' ? ' ' : '*');
		}
		return masked.toString();
	}

	/**
	 * Escapes every character outside ASCII (emoji included) as Java's "\\uXXXX", so the server
	 * only stores ASCII.
	 */
	public static String encodeToNonLossyAscii(String text) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 128) {
				builder.append(c);
			} else {
				builder.append(String.format("\\u%04x", (int) c));
			}
		}
		return builder.toString();
	}

	/**
	 * Turns every "\\uXXXX" escape back into its character; other text is left as it is.
	 */
	public static String decodeFromNonLossyAscii(String text) {
		StringBuilder builder = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			// Only a backslash, then "u", then exactly four hex digits form an escape. A short or
			// malformed one is copied as plain text. Surrogate escapes come back as two chars that
			// join into one emoji again.
			if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'u' && isHex(text, i + 2)) {
				builder.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				builder.append(c);
				i++;
			}
		}
		return builder.toString();
	}

	private static boolean isHex(String text, int start) {
		// This check keeps substring(i + 2, i + 6) in the caller from running past the end.
		if (start + 4 > text.length())
			return false;
		for (int i = start; i < start + 4; i++) {
			if (Character.digit(text.charAt(i), 16) < 0)
				return false;
		}
		return true;
	}

	/**
	 * Server date "yyyy-MM-dd" as shown in the notification list, e.g. "05 Mar 2016".
	 */
	public static String formatNotificationDate(String date) {
		return reformat(date, "yyyy-MM-dd", "dd MMM yyyy");
	}

	/**
	 * Server time "HH:mm:ss" as shown in the notification list, e.g. "02:30 PM".
	 */
	public static String formatNotificationTime(String time) {
		return reformat(time, "HH:mm:ss", "hh:mm a");
	}

	private static String reformat(String value, String fromPattern, String toPattern) {
		try {
			Date parsed = new SimpleDateFormat(fromPattern, Locale.US).parse(value);
			return new SimpleDateFormat(toPattern, Locale.US).format(parsed);
		} catch (ParseException e) {
			// Text that does not parse is shown as it came, rather than failing the list.
			return value;
		}
	}

	/**
	 * Age in whole years today for a birth date; month is zero-based as DatePicker gives it.
	 */
	public static int getAge(int year, int month, int day) {
		// getInstance keeps the current time of day, but only year, month and day are compared
		// below.
		Calendar dob = Calendar.getInstance();
		dob.set(year, month, day);
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
		// One is subtracted while this year's birthday is still ahead. For someone born on day 10
		// of month 5, the age on day 9 of month 5 sixteen years later is 15.
		if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
						&& today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/**
	 * Opens the app's page in the store app, or in the browser when no store app is installed.
	 */
	public static void rateApp(Context context) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + context.getPackageName())));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
		}
	}
}
