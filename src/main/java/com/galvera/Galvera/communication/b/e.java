/*
 * HTTP methods; the client sends each constant's name() as the request method.
 */
package com.galvera.Galvera.communication.b;

public enum e {
	GET,
	POST
}
