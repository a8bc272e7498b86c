/*
 * Request callback: an error goes to c.loginFinished, any result to c.checkVerified with the
 * stored identifier, and progress is ignored.
 */
package com.galvera.Galvera.a;

final class CreateUserCallback implements com.galvera.Galvera.communication.b.l {
	final String identifier;
	
	CreateUserCallback(String identifier) {
		super();
		this.identifier = identifier;
	}
	
	public final void a(long progress) {
	}
	
	public final void a(Exception error) {
		c.loginFinished(error);
	}
	
	public final void a(Object result) {
		c.checkVerified(this.identifier);
	}
}
