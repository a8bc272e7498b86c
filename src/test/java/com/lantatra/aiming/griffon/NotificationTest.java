/*
 * Checks local alarms, push messages and deep links through the paths Android would use: alarms
 * fire by sending their PendingIntent, pushes are broadcast to the manifest's receiver, and each
 * started service is then built and run by hand. With window focus, messages are expected to reach
 * Unity as a log line instead of a notification.
 */
package com.lantatra.aiming.griffon;

import static android.app.Notification.EXTRA_TEXT;
import static android.app.Notification.EXTRA_TITLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private static final String PKG = "com.lantatra.aiming.griffon";
	private Application app;
	private CustomUnityPlayerActivity activity;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager shown;

	@Before
	public void launch() throws Exception {
		ReflectionHelpers.setStaticField(PushNotificationService.class, "sWakeLock", null); // static: new per test
		app = RuntimeEnvironment.getApplication();
		activity = Launch.app();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	private void focus() {
		((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
		idle();
		assertTrue(activity.hasWindowFocus());
	}

	private static String text(Notification n, String key) { return n.extras.getCharSequence(key).toString(); }

	/** Fires the next alarm and runs the service that its receiver starts. */
	private void fireNextAlarm() throws Exception {
		// Sending the PendingIntent fires its broadcast; idling delivers it, and the started
		// service must be LocalNotificationService.
		alarms.getNextScheduledAlarm().operation.send();
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocalNotificationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(LocalNotificationService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void alarmShowsNotificationOrTellsUnityWhenFocused() throws Exception {
		LocalNotificationPlugin plugin = new LocalNotificationPlugin();
		long now = System.currentTimeMillis();
		plugin.schedule(7, 60, "hello");
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The trigger must be 60 s ahead in wall-clock time, within 5 s, and RTC_WAKEUP so it
		// fires even while the device sleeps.
		assertEquals(now + 60_000L, alarm.getTriggerAtMs(), 5_000L);
		fireNextAlarm();
		Notification n = shown.getNotification("Griffon", 7);
		assertEquals("Griffon", text(n, EXTRA_TITLE));
		assertEquals("hello", text(n, EXTRA_TEXT));
		int icon = app.getResources().getIdentifier("ic_stat_notify", "drawable", PKG);
		// icon != 0 checks the drawable exists, so the equality cannot pass on two missing ids.
		assertTrue(icon != 0 && icon == n.getSmallIcon().getResId());
		assertNull(Launch.unity());
		plugin.clearLocalNotifications();
		assertEquals(0, shown.size());

		focus();
		plugin.schedule(7, 60, "hello");
		fireNextAlarm();
		// Focused, the text reaches Unity as title@text and no notification is shown.
		assertEquals("LocalNotificationListener.OnHandleMessage: Griffon@hello", Launch.unity());
		assertEquals(0, shown.size());

		// 30 days must not overflow into the past
		plugin.schedule(9, 2592000, "x");
		// 2,592,000 s × 1000 = 2,592,000,000 ms, above Integer.MAX_VALUE of 2,147,483,647, so the
		// milliseconds must be computed as a long.
		assertEquals(now + 2_592_000_000L, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 5_000L);
	}

	@Test
	public void alarmsWithoutIdOrTextShowNothingAndCancelsRemoveAlarms() throws Exception {
		LocalNotificationPlugin plugin = new LocalNotificationPlugin();
		plugin.schedule(0, 60, "no id");
		fireNextAlarm();
		plugin.schedule(5, 60, null);
		fireNextAlarm();
		assertEquals(0, shown.size());

		plugin.schedule(7, 60, "a");
		plugin.schedule(8, 120, "b");
		plugin.cancelNotification(7);
		// Cancelling 7 leaves only 8's alarm, whose trigger is checked to be 120 s out.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(120_000L, alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis(), 5_000L);
		plugin.schedule(7, 60, "a");
		new LocalNotificationPlugin().cancelAllNotifications(); // ids come from preferences
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	/** Broadcasts to the manifest's receiver and runs the service it starts. */
	private void push(Intent broadcast) {
		app.sendBroadcast(broadcast.addCategory(PKG));
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushNotificationService.class.getName(), started.getComponent().getClassName());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The wake lock is held between the broadcast and the service run, and released once
		// handleIntent returns.
		assertTrue(lock.isHeld());
		Robolectric.buildIntentService(PushNotificationService.class, started).create().handleIntent();
		assertFalse(lock.isHeld());
	}

	@Test
	public void pushRegistrationAndMessagesReachUnityOrNotifications() {
		String reg = "com.google.android.c2dm.intent.REGISTRATION";
		push(new Intent(reg).putExtra("registration_id", "r1"));
		assertEquals("PushNotificationListener.OnHandleRegistration: r1", Launch.unity());
		push(new Intent(reg).putExtra("unregistered", "r1"));
		assertEquals("PushNotificationListener.OnHandleUnregistration: r1", Launch.unity());

		Intent msg = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("notifyId", 3)
				.putExtra("ticker", "tick").putExtra("message", "50% off");
		push(new Intent(msg)); // no title: dropped
		assertEquals(0, shown.size());
		// putExtra adds the title to msg itself, so the later push(new Intent(msg)) also carries
		// "Sale".
		push(new Intent(msg.putExtra("title", "Sale")));
		Notification n = shown.getNotification("Griffon", 3);
		assertEquals("Sale", text(n, EXTRA_TITLE));
		assertEquals("50% off", text(n, EXTRA_TEXT));
		focus();
		push(new Intent(msg));
		assertEquals("PushNotificationListener.OnHandleMessage: Sale@50% off", Launch.unity());
		assertEquals(1, shown.size());
	}

	@Test
	public void deepLinksAreStoredThenHandOffToTheGame() throws Exception {
		link("griffon://open?x=1", "URLScheme");
		link("atom://go?y=2", "AtomScheme");
		link(null, "URLScheme"); // not a VIEW start: clears the link
	}

	private void link(String uri, String key) throws Exception {
		// A null uri builds a MAIN intent aimed at GriffonIntentReceiveActivity; otherwise a VIEW
		// intent lets the package manager pick the activity by scheme.
		Intent intent = uri == null ? new Intent(Intent.ACTION_MAIN).setClassName(PKG, GriffonIntentReceiveActivity.class.getName())
				: new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// resolveActivity is expected to find the receiving activity in the manifest; its class
		// name is then set on the intent so buildActivity gets the resolved class.
		String name = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
		Activity receiver = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
				intent.setClassName(PKG, name)).create().start().resume().get();
		// The link is stored under the scheme's key in preferences named after the package; a
		// start without a uri is expected to store the empty string.
		assertEquals(uri == null ? "" : uri, app.getSharedPreferences(PKG, Context.MODE_PRIVATE).getString(key, null));
		assertNull(shadowOf(receiver).getNextStartedActivity());
		// The game activity starts only after a delay: absent right after resume, present once the
		// looper has advanced 10 ms, and the receiver then finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(CustomUnityPlayerActivity.class.getName(),
				shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());
		assertTrue(receiver.isFinishing());
	}
}
