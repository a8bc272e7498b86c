/*
 * Starts the view activity: one a builds an intent naming the view, the other stores the callback
 * in a static field and launches, so only the latest callback is kept.
 */
package com.galvera.Galvera.view;

import android.content.Intent;

import com.galvera.Galvera.communication.av;

public final class g {
	// The callback of the view that was started last
	static av callback;
	
	public static Intent a(j view) {
		Intent intent = new Intent(com.galvera.Galvera.e.f.f(), GalveraViewActivity.class);
		intent.putExtra("view", view.name());
		return intent;
	}
	
	public static void a(Intent intent, av callback) {
		g.callback = callback;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		com.galvera.Galvera.e.f.f().startActivity(intent);
	}
}
