/*
 * Turns the auth view's result code into the next login step. Code 2 parses the JSON returned
 * under "data" and fetches the user with its access_token, while codes 1 and 0 end the login with
 * an error.
 */
package com.galvera.Galvera.a;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import com.galvera.Galvera.communication.av;

import java.util.ArrayList;

final class AuthViewCallback implements av {
	public final void a(int resultCode, Intent intent, Bundle extras) {
		
		// Any code other than 0, 1 or 2 matches no case, so no login listener is told anything.
		switch(resultCode) {
			case 1: {
				// Failed
				c.loginFinished(new Exception("Auth failed"));
				break;
			}
			case 2: {
				// Success
				String data = extras.getString("data");
				try {
					JSONObject response = new JSONObject(data);
					String accessToken = response.getString("access_token");
					String[] scopeParts = response.getString("scope").split(",");
					ArrayList<String> scopes = new ArrayList<String>();
					int index;
					for(index = 0; index < scopeParts.length; ++index) {
						scopes.add(scopeParts[index]);
					}
					
					c.fetchUser(accessToken);
				} catch(Exception e) {
					e.printStackTrace();
					c.loginFinished(e);
				}
				break;
			}
			// Canceled
			case 0: {
				c.loginFinished(new Exception("Auth canceled"));
				break;
			}
		}
	}
}
