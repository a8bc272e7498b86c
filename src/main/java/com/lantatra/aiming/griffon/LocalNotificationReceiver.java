/*
 * Receives the alarm broadcast set by LocalNotificationPlugin and starts LocalNotificationService
 * with the same four extras, so the notification is built in the service. A missing id is
 * forwarded as 0, which the service ignores.
 */
package com.lantatra.aiming.griffon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotificationReceiver extends BroadcastReceiver {
	
	private static final int InvalidNotifyId = 0;	
	private static final String KeyNotifyId = "notifyId";
	private static final String KeyTicker = "ticker";
	private static final String KeyTitle = "title";
	private static final String KeyMessage = "message";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, LocalNotificationService.class);
		i.putExtra(KeyNotifyId, intent.getIntExtra(KeyNotifyId, InvalidNotifyId));
		i.putExtra(KeyTicker, intent.getStringExtra(KeyTicker));
		i.putExtra(KeyTitle, intent.getStringExtra(KeyTitle));
		i.putExtra(KeyMessage, intent.getStringExtra(KeyMessage));		
		context.startService(i);
	}
}
