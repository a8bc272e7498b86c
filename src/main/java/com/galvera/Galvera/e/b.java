package com.galvera.Galvera.e;

// Set by the caller: client id, client secret and redirect uri
public final class b {
	/**
	 * a goes into every view's page url as client_id.
	 */
	public static String a;
	public static String b;
	public static String c;
}
