package com.galvera.Galvera.a;

import org.json.JSONObject;

final class i implements com.galvera.Galvera.communication.b.l {
	final boolean a;
	final String b;
	
	i(boolean createIfMissing, String identifier) {
		super();
		this.a = createIfMissing;
		this.b = identifier;
	}
	
	public final void a(long progress) {
	}
	
	public final void a(Exception error) {
		c.loginFinished(error);
	}
	
	public final void a(Object result) {
		JSONObject response = ((JSONObject)result);
		try {
			boolean verified = response.has("verified") && response.getBoolean("verified") ? true : false;
			boolean found = response.has("found") && response.getBoolean("found") ? true : false;

			if(!verified && !found && this.a) {
				c.createUser(this.b);
			} else if(found && !verified) {
				String token = response.getString("token");
				c.requestAccessToken(this.b, token);
			} else {
				c.loginFinished(null);
			}
			
		} catch(Exception e) {
			c.loginFinished(e);
		}
		
	}
}
