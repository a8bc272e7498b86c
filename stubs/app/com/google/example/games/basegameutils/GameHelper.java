// Replacement of the outside Play Games sign-in helper, written from this project's calls only:
// it connects the (stand-in) GoogleApiClient and tells its listener how the sign-in ended.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	public static class SignInFailureReason {
		private final String serviceError;

		SignInFailureReason(String serviceError) {
			this.serviceError = serviceError;
		}

		@Override
		public String toString() {
			return "SignInFailureReason(serviceError: " + serviceError + ")";
		}
	}

	private final Activity activity;
	private final GoogleApiClient apiClient = new GoogleApiClient();
	private GameHelperListener listener;
	private int maxAutoSignInAttempts = 3;
	private int autoSignInAttempts = 0;
	private boolean showErrorDialogs = true;
	private boolean debugLog = false;
	private SignInFailureReason signInError;

	public GameHelper(Activity activity) {
		this.activity = activity;
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	// Connects by itself only while fewer than the allowed automatic attempts were made
	public void onStart() {
		// Counts every automatic connect, successful or not, and only in memory. The real helper
		// counts user-cancelled sign-ins in shared preferences and throws if onStart comes before
		// setup.
		if (autoSignInAttempts < maxAutoSignInAttempts && !isSignedIn()) {
			autoSignInAttempts++;
			connect();
		}
	}

	public void setMaxAutoSignInAttempts(int max) {
		maxAutoSignInAttempts = max;
	}

	public void setShowErrorDialogs(boolean show) {
		showErrorDialogs = show;
	}

	public void enableDebugLog(boolean enabled) {
		debugLog = enabled;
	}

	public boolean isConnecting() {
		return apiClient.isConnecting();
	}

	public boolean isSignedIn() {
		return apiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		connect();
	}

	public void signOut() {
		debug("Signing out.");
		apiClient.disconnect();
	}

	public SignInFailureReason getSignInError() {
		return signInError;
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	private void connect() {
		debug("Connecting client.");
		signInError = null;
		apiClient.connect(new GoogleApiClient.ConnectionCallbacks() {
			public void onConnected() {
				debug("Sign-in succeeded.");
				listener.onSignInSucceeded();
			}

			public void onConnectionFailed(String error) {
				signInError = new SignInFailureReason(error);
				debug("Sign-in failed: " + signInError);
				if (showErrorDialogs) {
					new AlertDialog.Builder(activity).setMessage(signInError.toString()).show();
				}
				listener.onSignInFailed();
			}
		});
	}

	private void debug(String message) {
		if (debugLog) {
			Log.d("GameHelper", message);
		}
	}
}
