package com.galvera.Galvera.e;

import android.content.Context;

// The Context that the caller hands in
public final class f {
	private static Context a;
	
	public static void a(Context context) {
		a = context;
	}
	
	public static Context f() {
		return a;
	}
}
