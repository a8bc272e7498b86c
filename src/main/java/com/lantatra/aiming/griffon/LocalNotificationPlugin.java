/*
 * Schedules, cancels and clears local notifications for Unity scripts, using AlarmManager
 * broadcasts to LocalNotificationReceiver. Each notification has an int id, which serves both as
 * the PendingIntent request code and as a key in a dedicated preferences file. A later cancel can
 * therefore rebuild a matching PendingIntent from the id alone, and cancelAllNotifications walks
 * every id still recorded. The work runs on the current Unity activity's UI thread, so
 * cancelNotification and schedule return before the alarm or the record changes.
 */
package com.lantatra.aiming.griffon;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

public class LocalNotificationPlugin {
	
	/**
	 * The receiver and service treat zero as a missing id, so a notification scheduled with id 0
	 * is never shown.
	 */
	public static final int InvalidNotifyId = 0;
	public static final String KeyNotifyId = "notifyId";
	public static final String KeyTicker = "ticker";
	public static final String KeyTitle = "title";
	public static final String KeyMessage = "message";
	
	public void cancelAllNotifications() {
		for(String notifyId : scheduledIds(UnityPlayer.currentActivity).getAll().keySet()) {
			// Keys are written with String.valueOf(notifyId), so parseInt turns them back into the
			// scheduled ids.
			cancelNotification(Integer.parseInt(notifyId));
		}
	}
	
	public void cancelNotification(int notifyId) {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
				// PendingIntent matching ignores extras, so empty texts and a zero delay still
				// match the PendingIntent that schedule created for the same id.
				am.cancel(generatePendingIntent(activity, notifyId, 0, "", "", ""));				
				scheduledIds(activity).edit().remove(String.valueOf(notifyId)).commit();
			}
		});
	}
	
	public void clearLocalNotifications() {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes notifications already shown; pending alarms and recorded ids stay in
				// place.
				nm.cancelAll();
			}
		});
	}
	
	public void schedule(int notifyId, int fireSecond, String message) {
		final Activity activity = UnityPlayer.currentActivity;		
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				String ticker = message;
				String title;
				
				PackageManager pm = activity.getPackageManager();				
				title = pm.getApplicationLabel(activity.getApplicationInfo()).toString();
				PendingIntent pendingIntent = generatePendingIntent(activity, notifyId, fireSecond, ticker, title, message);				
				
				long current = System.currentTimeMillis();
				// For example, fireSecond 60 gives current + 60000 ms. The product is computed in
				// long, so long delays such as 30 days do not overflow.
				long fire = current + fireSecond * 1000L;
				
				AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, fire, pendingIntent);
				scheduledIds(activity).edit().putBoolean(String.valueOf(notifyId), true).commit();
			}
		});
	}
	
	// The scheduled ids are kept in preferences, since the alarms outlive the game's process
	private SharedPreferences scheduledIds(Activity activity) {
		return activity.getSharedPreferences(activity.getPackageName() + ".LOCAL_NOTIFICATION", Context.MODE_PRIVATE);
	}
	
	private PendingIntent generatePendingIntent(Activity activity, int notifyId, int fireSecond, String ticker, String title, String message) {		
		Intent intent = new Intent(activity, LocalNotificationReceiver.class);
		intent.setAction(activity.getPackageName() + ".LOCAL_NOTIFICATION");
		intent.putExtra(KeyNotifyId, notifyId);
		intent.putExtra(KeyTicker, ticker);
		intent.putExtra(KeyTitle, title);
		intent.putExtra(KeyMessage, message);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id,
		// so rescheduling an id updates its text.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);		
		return pendingIntent;
	}
}
