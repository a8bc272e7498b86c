// Replacement of the outside in-app billing helper's product details, written from
// GooglePlayPlugin's calls only; made from {"productId","title","description","price"}.
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final String sku, title, description, price;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// A missing productId throws here; the helper gives an empty string.
		sku = o.getString("productId");
		title = o.optString("title");
		description = o.optString("description");
		price = o.optString("price");
	}

	public String getSku() { return sku; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
	public String getPrice() { return price; }
}
