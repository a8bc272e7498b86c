// Replacement of the outside in-app billing helper, written from GooglePlayPlugin's calls only;
// it works over BillingStore and calls every listener synchronously.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class IabHelper {
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private final String publicKey;
	private int requestCode = -1;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
		this.publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Reports success at once without binding any billing service, unlike the real helper, which
	 * calls the listener only after the service connects and can report failure.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		for (Purchase p : BillingStore.owned.values()) inv.addPurchase(p);
		for (SkuDetails d : BillingStore.catalogue.values()) inv.addSkuDetails(d);
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
	}

	public Map<String, SkuDetails> getProductDetails(List<String> skus) throws RemoteException, JSONException {
		Map<String, SkuDetails> found = new LinkedHashMap<String, SkuDetails>();
		for (String sku : skus) {
			if (BillingStore.catalogue.containsKey(sku)) found.put(sku, BillingStore.catalogue.get(sku));
		}
		return found;
	}

	/**
	 * No setup-done check here, unlike the real helper, which throws IllegalStateException when
	 * setup has not finished.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		Intent intent = new Intent(BillingStore.ACTION_PURCHASE);
		intent.putExtra(BillingStore.EXTRA_SKU, sku);
		intent.putExtra(BillingStore.EXTRA_PAYLOAD, payload);
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * Ignores the RESPONSE_CODE extra that the real helper reads to decide the outcome; here only
	 * resultCode, the data and the signature count.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		this.requestCode = -1;
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String sig = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode != Activity.RESULT_OK || json == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase response."), null);
		} else if (!verify(json, sig)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
		} else {
			try {
				Purchase p = new Purchase(json, sig);
				BillingStore.owned.put(p.getSku(), p);
				listener.onIabPurchaseFinished(new IabResult(0, "Success"), p);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
			}
		}
		return true;
	}

	private boolean verify(String json, String sig) {
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			s.update(json.getBytes(StandardCharsets.UTF_8));
			return s.verify(Base64.decode(sig, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (BillingStore.owned.remove(purchase.getSku()) != null) {
			listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(IABHELPER_BAD_RESPONSE, "Item not owned: " + purchase.getSku()));
		}
	}

	public void dispose() {
		purchaseListener = null;
	}
}
