// Replacement of the outside in-app billing helper's purchase, written from GooglePlayPlugin's
// calls only: the purchase JSON (returned as is by toString) and its signature.
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String json, signature, sku;

	public Purchase(String json, String signature) throws JSONException {
		this.json = json;
		this.signature = signature;
		this.sku = new JSONObject(json).getString("productId");
	}

	/**
	 * Bare JSON here; the helper's toString prefixes the purchase type.
	 */
	public String getSku() { return sku; }
	public String getSignature() { return signature; }

	public String toString() {
		return json;
	}
}
