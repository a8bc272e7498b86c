package com.galvera.Galvera.c;

import org.json.JSONObject;

// The user as /me gives it
public final class u {
	final JSONObject json;
	
	public u(JSONObject user) {
		super();
		this.json = user;
	}
	
	/**
	 * Returns the wrapped object itself, not a copy.
	 */
	public final JSONObject a() {
		return this.json;
	}
}
