/*
 * Reads the device's ANDROID_ID through the context stored in e.f, so that context must be set
 * first.
 */
package com.galvera.Galvera.d;

import android.provider.Settings;

public final class d {
	// The device's identifier
	public static String b() {
		return Settings.Secure.getString(com.galvera.Galvera.e.f.f().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
