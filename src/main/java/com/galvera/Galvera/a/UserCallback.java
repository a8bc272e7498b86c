/*
 * Builds the account from the /me response, the token this callback was created with and an empty
 * scope list, then hands it to c.a, which stores it, announces it and saves it.
 */
package com.galvera.Galvera.a;

import java.util.ArrayList;

import org.json.JSONObject;

import com.galvera.Galvera.c.u;

final class UserCallback implements com.galvera.Galvera.communication.b.l {
	final String accessToken;
	
	UserCallback(String accessToken) {
		super();
		this.accessToken = accessToken;
	}
	
	public final void a(long progress) {
	}
	
	public final void a(Exception error) {
		c.loginFinished(error);
	}
	
	public final void a(Object result) {
		JSONObject response = ((JSONObject)result);
		c.account = new a_2(new u(response), this.accessToken, new ArrayList<String>());
		c.a(c.account);
	}
}
