package com.galvera.Galvera.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class m implements com.galvera.Galvera.communication.b.k {
	final p b;
	final String a;
	
	m(String service, p listener) {
		super();
		this.a = service;
		this.b = listener;
	}
	
	public final void a(long progress) {
	}
	
	public final void a(Exception error) {
		this.b.a(error);
	}
	
	 public final void a(Object result) {
		boolean connected = false;
		JSONArray connections = ((JSONArray)result);
		int index;
		for(index = 0; index < connections.length(); ++index) {
			JSONObject connection = connections.optJSONObject(index);
			if(connection != null && connection.has("service")) {
				try {
					if(connection.getString("service").equalsIgnoreCase(this.a)) {
						connected = true;
						break;
					}
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(connected) {
			this.b.a();
		} else {
			c.openAddConnectionView(this.a, this.b);
		}
	}
}
