package com.galvera.Galvera.a;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galvera.Galvera.c.u;

// A logged in account: its user, access token and scopes
public final class a_2 {
	final u a;
	final String b;
	final ArrayList<String> c;
	
	public a_2(u user, String accessToken, ArrayList<String> scopes) {
		super();
		this.a = user;
		this.b = accessToken;
		this.c = scopes;
	}
	
	// Restores an account from what a() saved
	public a_2(JSONObject data) throws JSONException {
		this(new u(data.getJSONObject("user")), data.getString("access_token"), new ArrayList<String>());
		JSONArray scopes = data.getJSONArray("scopes");
		int index;
		for(index = 0; index < scopes.length(); ++index) {
			this.c.add(scopes.getString(index));
		}
	}
	
	public final JSONObject a() {
		JSONObject data = new JSONObject();
		try {
			data.put("user", this.a.a());
			data.put("access_token", this.b);
			data.put("scopes", new JSONArray(this.c));
		} catch(JSONException e) {
		}
		
		return data;
	}
	
	public final String b() {
		return this.b;
	}
}
