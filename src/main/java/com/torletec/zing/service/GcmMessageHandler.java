/*
 * Turns pushed message intents into a status-bar notification with sound and vibration.
 * onHandleIntent runs on the IntentService worker thread: it parses the "message" extra as JSON
 * and, only if AppPreferences reports a logged-in user, plays the default notification sound,
 * vibrates and posts the JSON's "msg" text. It then logs the extras and passes the intent to
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.torletec.zing.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torletec.zing.R;
import com.torletec.zing.activity.MainActivity;
import com.torletec.zing.receiver.GcmBroadcastReceiver;
import com.torletec.zing.util.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmMessageHandler extends IntentService {

	private Handler handler;
	/**
	 * Every notification is posted under this one id, so a new message replaces the previous one
	 * in the status bar instead of adding another.
	 */
	int NOTIFICATION_ID = 12345;
	String msg;
	final String CHAT_SCREEN_ID = "1";
	NotificationCompat.Builder builder;

	public GcmMessageHandler() {
		super("GcmMessageHandler");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs on the main thread, so this Handler posts to the main looper; the
		// onHandleIntent worker thread cannot show a Toast directly, which is why showToast goes
		// through it.
		handler = new Handler();
	}

	private void Notify_Other(String notificationTitle,String notificationMessage){
		  NotificationCompat.Builder builder = new
				    NotificationCompat.Builder(this)
				    .setSmallIcon(R.mipmap.app_icon)
				    .setContentTitle(notificationTitle)
				    .setContentText(notificationMessage);
		  builder.setAutoCancel(true);
				  
		  Intent targetIntent = new Intent(this,MainActivity.class);
		  targetIntent.putExtra("fromNotification", true);
		  PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
		    targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		  builder.setContentIntent(contentIntent);
		  
		  NotificationManager nManager = (NotificationManager)
		    getSystemService(Context.NOTIFICATION_SERVICE);
		  nManager.notify(NOTIFICATION_ID, builder.build());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (extras.containsKey("message")) {
			msg = extras.getString("message");

			try {
				// For example a message of {"msg":"Hi"} gives a notification titled Zing with text
				// Hi; text that is not JSON skips everything, while a missing msg key throws after
				// the sound has already played, so no notification appears.
				final JSONObject obj = new JSONObject(msg);

				
				if (AppPreferences.getInstance().isUserLoggedIn()) {
					playNotificationSound();
					
					Notify_Other("Zing",obj.getString("msg"));
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		Log.e("GCM", "Received: (" + messageType + ") " + extras.toString());

		// Reached after success and after a caught JSONException alike, so the wakeful intent is
		// completed either way.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

	private void playNotificationSound() {
		// Any exception here is printed and swallowed, so a failure in sound or vibration does not
		// stop the notification that Notify_Other posts next.
		try {

			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
					notification);
			r.play();

			Vibrator v = (Vibrator) this
					.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 500 milliseconds
			v.vibrate(500);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast(final String msg) {
		handler.post(new Runnable() {

			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
						.show();
			}
		});
	}
}
