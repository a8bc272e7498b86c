/*
 * Request callback that hands only errors on, to c.loginFinished; results and progress do nothing.
 */
package com.galvera.Galvera.a;

final class ResetVerificationCallback implements com.galvera.Galvera.communication.b.l {
	public final void a(long progress) {
	}
	
	public final void a(Exception error) {
		c.loginFinished(error);
	}
	
	public final void a(Object result) {
	}
}
