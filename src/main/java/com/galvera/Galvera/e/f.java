package com.galvera.Galvera.e;

import android.content.Context;

// The Context that the caller hands in
public final class f {
	private static Context context;
	
	public static void a(Context context) {
		f.context = context;
	}
	
	/**
	 * Null until a(Context) is called; starting views and reading the device id need it.
	 */
	public static Context f() {
		return context;
	}
}
