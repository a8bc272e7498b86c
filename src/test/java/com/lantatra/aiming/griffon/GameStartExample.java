/*
 * Plays one start of the app and prints each step: print idles the main looper so posted work
 * runs, then prints the call's result and only the Unity log lines logged since the previous
 * print, counted in unityLines.
 */
package com.lantatra.aiming.griffon;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.norlanex.ConnectivityStatusPlugin.ConnectivityStatusPlugin;
import com.norlanex.GooglePlayPlugin.GooglePlayPlugin;
import com.norlanex.UtilityPlugin.Clipboard;
import com.norlanex.UtilityPlugin.CustomWebView;
import com.norlanex.UtilityPlugin.ExternalStorageUtility;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: launches it as Android would, then calls each plug-in once, as the game's
 * Unity scripts do, and prints what comes back and the lines that Unity gets.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {
	private int unityLines = 0;

	private void print(String call, Object result) {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(call + (result == null ? "" : " -> " + result));
		for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("Unity").subList(unityLines, ShadowLog.getLogsForTag("Unity").size())) {
			System.out.println("  Unity " + line.msg);
			unityLines++;
		}
	}

	@Test
	public void start() throws Exception {
		CustomUnityPlayerActivity activity = Launch.app();
		// Launch.app builds the activity named by the package's launch intent, so this prints
		// which class the manifest starts.
		print("Launched", UnityPlayer.currentActivity.getClass().getName());

		Games.setPlayer(new Player("player-1", "Player One"));
		activity.BeginUserInitiatedSignIn();
		print("Play Games BeginUserInitiatedSignIn", null);

		ConnectivityStatusPlugin connectivity = new ConnectivityStatusPlugin();
		connectivity.start();
		print("ConnectivityStatusPlugin start, isConnected", connectivity.isConnected());

		GooglePlayPlugin billing = new GooglePlayPlugin();
		billing.Setup("");
		// The product ids go in as one comma-separated string.
		billing.getAvailableProducts("android.test.purchased,gem");
		print("GooglePlayPlugin Setup, getAvailableProducts", null);

		new Clipboard().CopyToClipboard("code-123");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is read back from the first item of the system clipboard's primary clip.
		print("Clipboard CopyToClipboard", clipboard.getPrimaryClip().getItemAt(0).getText());

		CustomWebView webView = new CustomWebView();
		webView.create();
		webView.loadURL("https://example.com/");
		// Quotes around pollMessage make an empty or blank result visible in the output.
		print("CustomWebView create, loadURL, pollMessage", "\"" + webView.pollMessage() + "\"");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
		ExternalStorageUtility storage = new ExternalStorageUtility();
		print("ExternalStorageUtility writeValue", storage.writeValue("lang", "fr"));
		print("ExternalStorageUtility readValue", storage.readValue("lang"));

		new LocalNotificationPlugin().schedule(1, 60, "Come back!");
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Adding 500 ms before dividing rounds to the nearest second: a trigger 59,700 ms away
		// gives (59,700 + 500) / 1000 = 60.
		long inSeconds = (shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis() + 500) / 1000;
		print("LocalNotificationPlugin schedule", "alarm in " + inSeconds + " s");
	}
}
