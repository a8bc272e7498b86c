/*
 * Shows a local notification built from the id, ticker, title and message extras forwarded by
 * LocalNotificationReceiver. Both start entry points run the same method. When the Unity activity
 * exists and has window focus, the text goes to the LocalNotificationListener game object instead
 * of the status bar. Otherwise a notification is posted, tagged with the app label and numbered
 * with the id from the extras, so a later one with the same id replaces it.
 */
package com.lantatra.aiming.griffon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

public class LocalNotificationService extends Service {
	
	private static final int InvalidNotifyId = 0;	
	private static final String KeyNotifyId = "notifyId";
	private static final String KeyTicker = "ticker";
	private static final String KeyTitle = "title";
	private static final String KeyMessage = "message";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {		
		displayNotification(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		displayNotification(intent, startId);
		// START_NOT_STICKY keeps the system from recreating the service after it is killed, since
		// each start carries its own notification data.
		return START_NOT_STICKY;
	}
	
	private void displayNotification(Intent intent, int startId) {
		if(intent != null) {					
			int notifyId = intent.getIntExtra(KeyNotifyId, InvalidNotifyId);
			String ticker = intent.getStringExtra(KeyTicker);
			String title = intent.getStringExtra(KeyTitle);
			String message = intent.getStringExtra(KeyMessage);
			
			// All four extras must be present and the id non-zero; otherwise the notification is
			// dropped with no message.
			if(notifyId != InvalidNotifyId && ticker != null && title != null && message != null) {
				if(UnityPlayer.currentActivity != null && UnityPlayer.currentActivity.hasWindowFocus()) {
					// Report the notification message to unity scripts
					String payload = title + "@" + message;
					UnityPlayer.UnitySendMessage("LocalNotificationListener", "OnHandleMessage", payload);
				} else {
					PackageManager pm = getPackageManager();
					String packageName = null;
					try {
						packageName = pm.getPackageInfo(getPackageName(), 0).packageName;
					} catch(PackageManager.NameNotFoundException e) {
						// Ignore
					}				
					
					NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					
					// Looks up a drawable named ic_stat_notify in the app's resources;
					// getIdentifier returns 0 when none exists.
					int iconId = getResources().getIdentifier("ic_stat_notify", "drawable", packageName);
					Intent notifyIntent = getPackageManager().getLaunchIntentForPackage(packageName);
					PendingIntent pIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
					
					ApplicationInfo ai = null;
					try {
						ai = pm.getApplicationInfo(packageName, 0);
					} catch (final PackageManager.NameNotFoundException e) {
						// Ignore
					}
					final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "");
					
					NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
						.setSmallIcon(iconId)
						.setContentTitle(title)
						.setContentText(message)
						.setTicker(ticker)
						.setContentIntent(pIntent)
						.setDefaults(Notification.DEFAULT_VIBRATE)
						.setAutoCancel(true);
					mNotifyMgr.notify(applicationName, notifyId, builder.build());
				}
			}
		}
	}
}
