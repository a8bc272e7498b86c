package com.galvera.Galvera.a;

// Waits for a login, then asks again for the connection to the service
final class l implements n {
	final String a;
	final p b;
	
	l(String service, p listener) {
		super();
		this.a = service;
		this.b = listener;
	}
	
	public final boolean onLogin(a_2 account) {
		if(account == null) {
			return false;
		}
		
		c.a(this.a, this.b);
		return true;
	}
	
	public final boolean onError(Exception error) {
		this.b.a(error);
		return true;
	}
}
