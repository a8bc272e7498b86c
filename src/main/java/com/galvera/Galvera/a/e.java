package com.galvera.Galvera.a;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.av;

final class e implements av {
	final p a;
	final String b;
	
	e(p listener, String service) {
		super();
		this.a = listener;
		this.b = service;
	}
	
	public final void a(int resultCode, Intent intent, Bundle extras) {
		switch(resultCode) {
			case 1: {
				// Failed
				this.a.a(new Exception("Connection failed"));
				break;
			}
			case 2: {
				// Success
				this.a.a();
				break;
			}
			// Canceled
			case 0: {
				this.a.a(new Exception("Connection canceled"));
				break;
			}
		}
	}
}
