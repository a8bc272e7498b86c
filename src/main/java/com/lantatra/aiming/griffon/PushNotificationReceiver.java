package com.lantatra.aiming.griffon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the C2DM REGISTRATION and RECEIVE broadcasts to PushNotificationService.
 */
public class PushNotificationReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Does no work itself; the intent goes on to PushNotificationService unchanged.
		PushNotificationService.runIntentInService(context, intent);
	}
}
