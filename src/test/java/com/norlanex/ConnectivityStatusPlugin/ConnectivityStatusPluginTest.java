/*
 * Checks the connectivity plug-in with Robolectric by driving the platform services it reads.
 * Helpers place NetworkInfo entries in the shadow ConnectivityManager and a GSM SignalStrength in
 * the shadow TelephonyManager, and deliver broadcasts by idling the main looper. After each change
 * the test reads the plug-in's connected flags and wave levels. One test runs the whole sequence,
 * so each step starts from the network state the step before left behind.
 */
package com.norlanex.ConnectivityStatusPlugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lantatra.aiming.griffon.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityStatusPluginTest {
	private Activity activity;

	/**
	 * Registers a NetworkInfo for the given type in the shadow ConnectivityManager, with both the
	 * detailed and the plain state set to CONNECTED or DISCONNECTED; callers then send
	 * CONNECTIVITY_ACTION so the change is read.
	 */
	private void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private void send(Intent intent) {
		activity.sendBroadcast(intent);
		// Robolectric queues the broadcast on the main looper, so idling it runs the receivers
		// before the asserts that follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void gsm(int asu) {
		// 99 is GSM's "unknown"; a CellSignalStrengthGsm with no rssi reports it.
		CellSignalStrengthGsmBuilder cell = CellSignalStrengthGsmBuilder.newBuilder();
		// GSM asu maps to dBm as 2*asu-113, so asu 10 gives rssi -93, and the asserts below check
		// that the platform turns it back into 10.
		if (asu != 99) cell.setRssi(2 * asu - 113);
		SignalStrength s = SignalStrengthBuilder.newBuilder()
				.setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(cell.build())).build();
		assertTrue(s.isGsm());
		assertEquals(asu, s.getGsmSignalStrength());
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Stored in the shadow TelephonyManager; the level assert after each call expects the
		// plug-in to find it there.
		shadowOf(tm).setSignalStrength(s);
	}

	@Test
	public void broadcastsAndSignalReportsUpdateStatusAndLevels() throws Exception {
		activity = Launch.app();
		ConnectivityStatusPlugin plugin = new ConnectivityStatusPlugin();
		plugin.start();
		// Runs whatever start posted to the main looper before the first broadcast is sent.
		shadowOf(Looper.getMainLooper()).idle();

		network(ConnectivityManager.TYPE_WIFI, true);
		network(ConnectivityManager.TYPE_MOBILE, false);
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(plugin.isConnected());
		assertTrue(plugin.isWifiConnected());
		assertFalse(plugin.isMobileConnected());

		send(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -65));
		// The plug-in is expected to give level 3 at -65 dBm and level 0 at -101 dBm.
		assertEquals(3, plugin.getWifiWaveLevel());
		send(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -101));
		assertEquals(0, plugin.getWifiWaveLevel());

		network(ConnectivityManager.TYPE_MOBILE, true);
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(plugin.isMobileConnected());
		gsm(10);
		// asu 10 (-93 dBm) is expected to give level 3, while 99, the unknown value, gives 0.
		assertEquals(3, plugin.getMobileWaveLevel());
		gsm(99);
		assertEquals(0, plugin.getMobileWaveLevel());

		// A Wi-Fi-only tablet has no mobile network at all.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no mobile entry the plug-in sees a null NetworkInfo for mobile; Wi-Fi is still
		// connected, so overall connectivity must hold.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(plugin.isConnected());
		assertFalse(plugin.isMobileConnected());
	}
}
