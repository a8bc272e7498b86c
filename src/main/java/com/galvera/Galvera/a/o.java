package com.galvera.Galvera.a;

// Logout listener: returning true removes it
public interface o {
	/**
	 * account is the one that was logged out.
	 */
	boolean onLogout(a_2 account);
}
