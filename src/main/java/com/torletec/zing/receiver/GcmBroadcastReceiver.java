package com.torletec.zing.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.torletec.zing.service.GcmMessageHandler;

/**
 * Receives a GCM push and hands it to GcmMessageHandler, holding a wake lock until the handler
 * calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The received intent is pointed at GcmMessageHandler and keeps its extras.
		// startWakefulService holds a wake lock until the handler releases it.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmMessageHandler.class.getName());
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
