// Stand-in for the billing store: a static catalogue and the owned purchases. It never makes a key
// and pays for nothing; a purchase is owned only after a verified RESULT_OK flow in IabHelper.
package com.example.android.trivialdrivesample.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStore {
	public static final String ACTION_PURCHASE = "com.example.android.trivialdrivesample.util.BillingStore.PURCHASE";
	public static final String EXTRA_SKU = "sku";
	public static final String EXTRA_PAYLOAD = "payload";

	static final Map<String, SkuDetails> catalogue = new LinkedHashMap<String, SkuDetails>();
	static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

	public static void addProduct(SkuDetails details) {
		catalogue.put(details.getSku(), details);
	}

	public static void reset() {
		catalogue.clear();
		owned.clear();
	}
}
