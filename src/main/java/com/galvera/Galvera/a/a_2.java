/*
 * Holds a logged in account and turns it into JSON and back: a() writes the user, token and scopes
 * under "user", "access_token" and "scopes", and the JSONObject constructor reads the same keys,
 * so renaming one side breaks restoring.
 */
package com.galvera.Galvera.a;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galvera.Galvera.c.u;

// A logged in account: its user, access token and scopes
public final class a_2 {
	final u user;
	final String accessToken;
	final ArrayList<String> scopes;
	
	public a_2(u user, String accessToken, ArrayList<String> scopes) {
		super();
		this.user = user;
		this.accessToken = accessToken;
		this.scopes = scopes;
	}
	
	// Restores an account from what a() saved
	public a_2(JSONObject data) throws JSONException {
		// A missing key makes getJSONObject, getString or getJSONArray throw JSONException, so a
		// partial record restores nothing.
		this(new u(data.getJSONObject("user")), data.getString("access_token"), new ArrayList<String>());
		JSONArray scopes = data.getJSONArray("scopes");
		int index;
		for(index = 0; index < scopes.length(); ++index) {
			this.scopes.add(scopes.getString(index));
		}
	}
	
	public final JSONObject a() {
		JSONObject data = new JSONObject();
		try {
			data.put("user", this.user.a());
			data.put("access_token", this.accessToken);
			data.put("scopes", new JSONArray(this.scopes));
		} catch(JSONException e) {
		}
		
		return data;
	}
	
	public final String b() {
		return this.accessToken;
	}
}
