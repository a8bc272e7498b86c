/*
 * Handles the token endpoint's JSON reply by reading access_token and scope, then passing the
 * token to c.fetchUser so the user can be loaded. Any error ends the login through
 * c.loginFinished, including a reply that lacks either field.
 */
package com.galvera.Galvera.a;

import java.util.ArrayList;

import org.json.JSONObject;

final class AccessTokenCallback implements com.galvera.Galvera.communication.b.l {
	public final void a(long progress) {
	}
	
	public final void a(Exception error) {
		c.loginFinished(error);
	}
	
	public final void a(Object result) {
		JSONObject response = ((JSONObject)result);
		try {
			String accessToken = response.getString("access_token");
			String[] scopeParts = response.getString("scope").split(",");
			ArrayList<String> scopes = new ArrayList<String>();
			int index;
			for(index = 0; index < scopeParts.length; ++index) {
				scopes.add(scopeParts[index]);
			}
			
			c.fetchUser(accessToken);
		} catch(Exception e) {
			c.loginFinished(e);
		}
	}
}
