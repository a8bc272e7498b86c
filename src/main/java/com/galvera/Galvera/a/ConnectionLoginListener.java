package com.galvera.Galvera.a;

// Waits for a login, then asks again for the connection to the service
final class ConnectionLoginListener implements n {
	final String service;
	final p listener;
	
	ConnectionLoginListener(String service, p listener) {
		super();
		this.service = service;
		this.listener = listener;
	}
	
	/**
	 * A null account means no login took place; returning false keeps this listener for a later
	 * one.
	 */
	public final boolean onLogin(a_2 account) {
		if(account == null) {
			return false;
		}
		
		c.a(this.service, this.listener);
		return true;
	}
	
	public final boolean onError(Exception error) {
		this.listener.a(error);
		return true;
	}
}
