package com.galvera.Galvera.e;

import java.util.HashMap;

// Settings that the caller sets: kGalveraAccessTokenURLKey, kGalveraAppAPIURLKey, kGalveraAPIURLKey
// and the page of each view
public final class a_2 {
	private static final HashMap<String, String> settings = new HashMap<String, String>();
	
	public static String a(String key) {
		// An unset key gives null; a later a(key, value) replaces the earlier value.
		return settings.get(key);
	}
	
	public static void a(String key, String value) {
		settings.put(key, value);
	}
}
