// Stand-in for the Play Games services client: no service is reached. A connection succeeds
// only when the stand-in's device has a player (Games.setPlayer), and ends on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.Games;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected();
		void onConnectionFailed(String error);
	}

	private boolean connected;
	private boolean connecting;

	/**
	 * Callbacks come with each call here, not from a builder as in Play services.
	 */
	public void connect(final ConnectionCallbacks callbacks) {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				connecting = false;
				connected = Games.getPlayer() != null;
				if (connected) {
					callbacks.onConnected();
				} else {
					callbacks.onConnectionFailed("SIGN_IN_REQUIRED: no account on this device");
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}
}
