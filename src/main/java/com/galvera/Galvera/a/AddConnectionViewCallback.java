/*
 * Maps the add-connection view's result code onto the connection listener: 2 calls a(), while 1
 * and 0 pass an exception.
 */
package com.galvera.Galvera.a;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.av;

final class AddConnectionViewCallback implements av {
	final p listener;
	final String service;
	
	AddConnectionViewCallback(p listener, String service) {
		super();
		this.listener = listener;
		this.service = service;
	}
	
	public final void a(int resultCode, Intent intent, Bundle extras) {
		// The codes are those the view activity finishes with; any other value calls neither
		// listener method.
		switch(resultCode) {
			case 1: {
				// Failed
				this.listener.a(new Exception("Connection failed"));
				break;
			}
			case 2: {
				// Success
				this.listener.a();
				break;
			}
			// Canceled
			case 0: {
				this.listener.a(new Exception("Connection canceled"));
				break;
			}
		}
	}
}
