// Replacement of the outside in-app billing helper's inventory, written from GooglePlayPlugin's
// calls only: product details and purchases by product id.
package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> details = new LinkedHashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	public boolean hasDetails(String sku) { return details.containsKey(sku); }
	public void addSkuDetails(SkuDetails d) { details.put(d.getSku(), d); }
	public SkuDetails getSkuDetails(String sku) { return details.get(sku); }
	public boolean hasPurchase(String sku) { return purchases.containsKey(sku); }
	public Purchase getPurchase(String sku) { return purchases.get(sku); }
	public void addPurchase(Purchase p) { purchases.put(p.getSku(), p); }
	public void erasePurchase(String sku) { purchases.remove(sku); }

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases.values());
	}
}
