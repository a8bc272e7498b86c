package com.galvera.Galvera.a;

// Connection listener: a() when the service is connected
public interface p {
	void a();
	
	/**
	 * Called instead of a() on failure or cancel, with a message.
	 */
	void a(Exception error);
}
