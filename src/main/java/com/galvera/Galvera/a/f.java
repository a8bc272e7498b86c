package com.galvera.Galvera.a;

final class f implements com.galvera.Galvera.communication.b.l {
	final String a;
	
	f(String identifier) {
		super();
		this.a = identifier;
	}
	
	public final void a(long progress) {
	}
	
	public final void a(Exception error) {
		c.loginFinished(error);
	}
	
	public final void a(Object result) {
		c.checkVerified(this.a);
	}
}
