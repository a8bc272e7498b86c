/*
 * Chooses the next login step after the device verification check, going by the "verified" and
 * "found" flags in the response.
 */
package com.galvera.Galvera.a;

import org.json.JSONObject;

final class VerifiedCallback implements com.galvera.Galvera.communication.b.l {
	final boolean createIfMissing;
	final String identifier;
	
	VerifiedCallback(boolean createIfMissing, String identifier) {
		super();
		this.createIfMissing = createIfMissing;
		this.identifier = identifier;
	}
	
	public final void a(long progress) {
	}
	
	public final void a(Exception error) {
		c.loginFinished(error);
	}
	
	public final void a(Object result) {
		JSONObject response = ((JSONObject)result);
		try {
			// Absent flags count as false. A user is created only when neither flag is set and
			// createIfMissing is true. Found but unverified requests a token, using the identifier
			// and the returned token. Other replies, e.g. {"verified":true}, end the login with no
			// error.
			boolean verified = response.has("verified") && response.getBoolean("verified");
			boolean found = response.has("found") && response.getBoolean("found");

			if(!verified && !found && this.createIfMissing) {
				c.createUser(this.identifier);
			} else if(found && !verified) {
				String token = response.getString("token");
				c.requestAccessToken(this.identifier, token);
			} else {
				c.loginFinished(null);
			}
			
		} catch(Exception e) {
			c.loginFinished(e);
		}
		
	}
}
