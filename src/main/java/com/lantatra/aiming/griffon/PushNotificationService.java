/*
 * Handles push registration and message intents on the IntentService worker thread, while a shared
 * partial wake lock keeps the CPU running. runIntentInService creates the lock once, acquires it,
 * and redirects the intent to this service. onHandleIntent releases the lock in a finally block
 * once per handled intent, which pairs each acquire with a release when intents arrive through
 * runIntentInService. Registration results go to the PushNotificationListener game object when a
 * Unity activity exists. Messages go to that game object while the game has focus, and are
 * otherwise posted as status-bar notifications.
 */
package com.lantatra.aiming.griffon;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PushNotificationService extends IntentService {
	
	/**
	 * The class object itself serves as the lock that guards creation of the shared wake lock.
	 */
	private static final Object LOCK = PushNotificationService.class;
	/**
	 * Static and reference-counted by default, so several pending intents can hold it at once.
	 */
	private static PowerManager.WakeLock sWakeLock;
	
	public PushNotificationService() {
		super("PushNotificationService");
	}

	public PushNotificationService(String name) {
		super(name);
	}

	static void runIntentInService(Context context, Intent intent) {
		synchronized (LOCK) {
			if (sWakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pushnotification_wakelock");				
			}
		}
		// Acquired before startService, so the device cannot sleep between this call and
		// onHandleIntent.
		sWakeLock.acquire();
		// Retargets the incoming intent while keeping its action and extras, so onHandleIntent can
		// dispatch on the original action.
		intent.setClassName(context, PushNotificationService.class.getName());
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String action = intent.getAction();
			if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
				handleRegistration(intent);
			} else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
				handleMessage(intent);
			}
		} finally {
			synchronized (LOCK) {
				sWakeLock.release();
			}
		}
	}

	private void handleRegistration(Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unregisteredId = intent.getStringExtra("unregistered");
		
		if (registrationId != null) {
			if(UnityPlayer.currentActivity != null) {
				UnityPlayer.UnitySendMessage("PushNotificationListener", "OnHandleRegistration", registrationId);
			}
		}
		
		if(unregisteredId != null) {
			if(UnityPlayer.currentActivity != null) {
				UnityPlayer.UnitySendMessage("PushNotificationListener", "OnHandleUnregistration", unregisteredId);
			}
		}
		
		// SERVICE_NOT_AVAILABLE is left out of the log; other error codes are logged and not
		// otherwise acted on.
		if (error != null && (!"SERVICE_NOT_AVAILABLE".equals(error))) {
			Log.i("PushNotificationService", "Received error: " + error);
		}
	}

	private void handleMessage(Intent intent) {
		// A missing notifyId defaults to 0, and unlike the local service, this path still posts id
		// 0.
		int notifyId = intent.getIntExtra("notifyId", 0);
		String ticker = intent.getStringExtra("ticker");
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		
		if (ticker == null || title == null | message == null) {
			return;
		}
		
		if(UnityPlayer.currentActivity != null && UnityPlayer.currentActivity.hasWindowFocus()) {
			// Report the notification message to unity scripts
			String payload = title + "@" + message;		
			UnityPlayer.UnitySendMessage("PushNotificationListener", "OnHandleMessage", payload);
		} else {
			PackageManager pm = getPackageManager();
			String packageName = null;
			try {
				packageName = pm.getPackageInfo(getPackageName(), 0).packageName;
			} catch(PackageManager.NameNotFoundException e) {
				// Ignore
			}				
			
			NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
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
			// Every notification uses the app label as its tag, so the id decides which earlier
			// notification is replaced.
			mNotifyMgr.notify(applicationName, notifyId, builder.build());					
		}	
	}
}
