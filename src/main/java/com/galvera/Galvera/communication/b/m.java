/*
 * Callback for a request: progress updates, a failure, or the parsed result.
 */
package com.galvera.Galvera.communication.b;

// A request's callback
public interface m {
	void a(long progress);
	
	void a(Exception error);
	
	void a(Object result);
}
