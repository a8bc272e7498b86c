package com.galvera.Galvera.c;

import org.json.JSONObject;

// The user as /me gives it
public final class u {
	final JSONObject a;
	
	public u(JSONObject user) {
		super();
		this.a = user;
	}
	
	public final JSONObject a() {
		return this.a;
	}
}
