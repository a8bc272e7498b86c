// Replacement of the outside in-app billing helper's result, written from GooglePlayPlugin's calls
// only: a response code (0 is success) and a message.
package com.example.android.trivialdrivesample.util;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isFailure() {
		return response != 0;
	}

	public int getResponse() {
		return response;
	}

	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
