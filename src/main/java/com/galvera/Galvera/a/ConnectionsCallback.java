/*
 * Decides whether the signed-in account already has a connection to one service. A match in the
 * connections list calls the listener's success method; otherwise the add-connection view is
 * opened for that service.
 */
package com.galvera.Galvera.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConnectionsCallback implements com.galvera.Galvera.communication.b.k {
	final p listener;
	final String service;
	
	ConnectionsCallback(String service, p listener) {
		super();
		this.service = service;
		this.listener = listener;
	}
	
	public final void a(long progress) {
	}
	
	public final void a(Exception error) {
		this.listener.a(error);
	}
	
	 public final void a(Object result) {
		boolean connected = false;
		JSONArray connections = ((JSONArray)result);
		int index;
		// Names are compared ignoring case, so "ABC" matches "abc". Entries that are not objects
		// or lack "service" are skipped, and an empty list opens the view.
		for(index = 0; index < connections.length(); ++index) {
			JSONObject connection = connections.optJSONObject(index);
			if(connection != null && connection.has("service")) {
				try {
					if(connection.getString("service").equalsIgnoreCase(this.service)) {
						connected = true;
						break;
					}
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(connected) {
			this.listener.a();
		} else {
			c.openAddConnectionView(this.service, this.listener);
		}
	}
}
