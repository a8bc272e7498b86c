package com.galvera.Galvera.a;

// Login listener: returning true removes it
public interface n {
	/**
	 * account may be null when no login took place.
	 */
	boolean onLogin(a_2 account);
	
	boolean onError(Exception error);
}
