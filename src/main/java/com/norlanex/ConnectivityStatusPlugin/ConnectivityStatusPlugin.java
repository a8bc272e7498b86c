/*
 * Tracks whether the device has a mobile or Wi-Fi connection, the latest Wi-Fi RSSI and a cellular
 * signal level, so Unity code can poll them through the public getters. start() must be called
 * first. It posts a job to the UI thread that reads the current state and registers two broadcast
 * receivers: connectivity changes re-run checkConnected, and RSSI changes store the new value. The
 * job also registers a telephony listener and then sets listened. getMobileWaveLevel depends on
 * the listener that start() creates, and finalize unregisters both receivers.
 */
package com.norlanex.ConnectivityStatusPlugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

public class ConnectivityStatusPlugin {
	/**
	 * Set only at the end of the posted UI-thread job, so a second start() made before that job
	 * runs still passes the check.
	 */
	private boolean			 listened;
	private boolean			 connected;
	private boolean			 mobileConnected;
	private boolean			 wifiConnected;
	/**
	 * Last Wi-Fi RSSI in dBm from RSSI_CHANGED broadcasts; it stays 0 until the first one arrives,
	 * and getWifiWaveLevel maps 0 to level 5.
	 */
	private int				 rssi;
	private BroadcastReceiver connectivityActionReceiver;
	private BroadcastReceiver wifiActionReceiver;
	private SignalStrengthListener signalStrengthListener;
	

	public ConnectivityStatusPlugin() {
		this.listened		= false;
		this.connected		= false;
		this.mobileConnected = false;
		this.wifiConnected   = false;
		this.rssi		  = 0;
		this.connectivityActionReceiver = null;
		this.wifiActionReceiver = null;
		this.signalStrengthListener = null;
	}
	
	public void start() {
		if (!this.listened) {
			Activity activity = UnityPlayer.currentActivity;
			// The receivers and listener are created on the UI thread, and start() returns before
			// they exist.
			activity.runOnUiThread(
				new Runnable() {
					public void run() {
				    	// Current network status
				    	connected = checkConnected();
				    	
				    	// Broadcast receiver for connectivity events
				    	connectivityActionReceiver = new BroadcastReceiver(){
				    		@Override
				    		public void onReceive(Context context, Intent intent) {
				    				// Each connectivity broadcast recomputes all three flags from
				    				// ConnectivityManager instead of reading details from the
				    				// intent.
				    				connected = checkConnected();
				    				onConnectedChanged(connected);
				    		}
				    	};
						activity.registerReceiver( 
								connectivityActionReceiver,
								new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION) );
				    	
				    	// Broadcast receiver for WiFi RSSI events
				    	wifiActionReceiver = new BroadcastReceiver(){
				    		@Override
				    		public void onReceive(Context context, Intent intent) {
				    			// Falls back to 0 when the intent carries no RSSI extra.
				    			int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
				    			onRSSIChanged(rssi);
				    		}
				    	};
						activity.registerReceiver( 
								wifiActionReceiver,
								new IntentFilter( WifiManager.RSSI_CHANGED_ACTION ));						
						
				    	// Listener for CDMA/GSM events
				    	signalStrengthListener = new SignalStrengthListener();
			            TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
			            // Only signal-strength events are subscribed; each one makes
			            // SignalStrengthListener recompute its level.
			            tm.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
						
						listened = true;
					}
				} );
		}
	}
	
	// Get mobile/wifi status
	private boolean checkConnected()
	{
    	// Needs UnityPlayer.currentActivity to be set, because the system service comes from it.
    	ConnectivityManager connectivity = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
        // getNetworkInfo returns null on devices without that network type, such as a Wi-Fi-only
        // tablet; that network counts as disconnected.
        NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        State mobileState = ( mobileInfo != null )? mobileInfo.getState(): State.DISCONNECTED;
        State wifiState = ( wifiInfo != null )? wifiInfo.getState(): State.DISCONNECTED;
        // Only State.CONNECTED counts; CONNECTING, SUSPENDED and the other states all leave the
        // flag false.
        mobileConnected = ( mobileState == NetworkInfo.State.CONNECTED );
        wifiConnected = ( wifiState == NetworkInfo.State.CONNECTED );
        
        // For example, mobile CONNECTED and Wi-Fi DISCONNECTED gives true; the per-type flags are
        // stored as a side effect.
        return mobileConnected || wifiConnected;
	}
	
    // Called when the connection status is changed
    private void onConnectedChanged(boolean value) {
        if (value != connected)
        {
        	connected = value;
        }
    }
    
    // Called when WiFi RSSI is changed
    private void onRSSIChanged(int rssi) {
    	this.rssi = rssi;
    }
    
    public boolean isConnected() {
    	return connected;
    }
    
    public boolean isMobileConnected() {
    	return mobileConnected;
    }
    
    public boolean isWifiConnected() {
    	return wifiConnected;
    }

    // Wave strength level
    // 4-Excellent, 3-Fine, 2-Fair, 1-Poor, 0-None
    
    public int getMobileWaveLevel() {
    	// Returns 0 without touching the listener when mobile is down; otherwise it reads the
    	// listener's last level, which exists only after start() has run.
    	if (!isMobileConnected())
    		return 0;
        return signalStrengthListener.getWaveLevel();
    }
    

    public int getWifiWaveLevel() {
    	int level = 0;
    	// Returns 0 whenever Wi-Fi is not connected; otherwise, for example, rssi -65 fails the
    	// -50 and -60 tests and passes -70, giving 3, while -105 passes none and stays 0.
    	if (isWifiConnected()) {
    		// 5: rssi >= -50
    		// 4: rssi >= -60 && rssi < -50
    		// 3: rssi >= -70 && rssi < -60
    		// 2: rssi >= -80 && rssi < -70
    		// 1: rssi >= -100 && rssi < -80
    		// 0: rssi < -100
    		
    		if (rssi  >= -50) {
    			level = 5;
    		} else if (rssi >= -60) {
        		level = 4;
    		} else if (rssi >= -70) {
        		level = 3;
    		} else if (rssi >= -80) {
        		level = 2;
        		} else if (rssi >= -100) {
        			level = 1;
        		}
    	}
    	return level;
    }

    
    protected void finalize() {
    	UnityPlayer.currentActivity.unregisterReceiver(this.connectivityActionReceiver);
    	UnityPlayer.currentActivity.unregisterReceiver(this.wifiActionReceiver);
    }

}
