package com.lantatra.aiming.griffon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Starts the app as Android would, and reads what the game's scripts receive. */
public final class Launch {
	/**
	 * Starts whatever activity the manifest names for launch, so a different launcher class makes
	 * the cast on the last line throw ClassCastException.
	 */
	public static CustomUnityPlayerActivity app() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// Null when the manifest declares no launcher activity, which makes the next line throw.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return (CustomUnityPlayerActivity) Robolectric.buildActivity(activity, launch).setup().get();
	}

	/** The last line that Unity got, as "gameObject.method: message", or null. */
	public static String unity() {
		List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("Unity");
		return lines.isEmpty() ? null : lines.get(lines.size() - 1).msg;
	}
}
