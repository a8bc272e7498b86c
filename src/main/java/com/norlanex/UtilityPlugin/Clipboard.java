/*
 * Copies text to the system clipboard for Unity. The work is posted to the activity's UI thread,
 * so the method returns before the copy happens.
 */
package com.norlanex.UtilityPlugin;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

import com.unity3d.player.UnityPlayer;

public class Clipboard {
	
	public void CopyToClipboard(final String text) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
			    // Before Honeycomb only the text-based android.text.ClipboardManager exists. Later
			    // versions take a ClipData labelled "Clipboard Data" that holds the plain text.
			    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			        ClipboardManager clipboard = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			        clipboard.setText(text);
			    } else {
			        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			        ClipData clip = ClipData.newPlainText("Clipboard Data", text);
			        clipboard.setPrimaryClip(clip);
			    }
			}
		});
	}
	
}
