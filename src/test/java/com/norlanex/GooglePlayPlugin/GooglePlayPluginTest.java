package com.norlanex.GooglePlayPlugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.example.android.trivialdrivesample.util.BillingStore;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.lantatra.aiming.griffon.CustomUnityPlayerActivity;
import com.lantatra.aiming.griffon.Launch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPluginTest {
	/**
	 * Start of every expected Unity message; the method name and its argument follow.
	 */
	private static final String UNITY = "GameMainObject.";
	private CustomUnityPlayerActivity activity;
	private KeyPair keys;
	private GooglePlayPlugin plugin;

	@Before
	public void setUp() throws Exception {
		// BillingStore keeps the catalogue and owned purchases in static maps, so without this one
		// test's purchases would leak into the next.
		BillingStore.reset();
		activity = Launch.app();
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		keys = gen.generateKeyPair();
		plugin = new GooglePlayPlugin();
		// NO_WRAP puts the key on a single line with no line breaks.
		plugin.Setup(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
	}

	@Test
	public void availableProductsListKnownAndTestIdsOnly() throws Exception {
		// Added after Setup, so the plug-in has to fetch the details on request.
		BillingStore.addProduct(new SkuDetails("{\"productId\":\"gem\",\"title\":\"Gem\",\"description\":\"Shiny\",\"price\":\"$0.99\"}"));
		// Of the three ids only gem is in the catalogue and android.test.purchased is a test id,
		// so exactly two products are expected, in request order, with fixed details for the test
		// id.
		plugin.getAvailableProducts("gem,android.test.purchased,unknown");
		String prefix = UNITY + "OnAvailableProducts: ";
		String line = Launch.unity();
		assertTrue(line, line != null && line.startsWith(prefix));
		JSONArray products = new JSONObject(line.substring(prefix.length())).getJSONArray("products");
		assertEquals(2, products.length());
		assertProduct(products.getJSONObject(0), "gem", "Gem", "Shiny", "$0.99");
		assertProduct(products.getJSONObject(1), "android.test.purchased", "Test", "Desc", "$1.00");
	}

	@Test
	public void purchaseResultsReachUnityAndConsumeClearsTheCache() throws Exception {
		String json = "{\"productId\":\"gem\",\"purchaseToken\":\"t-1\",\"developerPayload\":\"payload\"}";
		// A cancelled result carries no data and must come back as OnPurchaseCancelled.
		buy(Activity.RESULT_CANCELED, null);
		assertEquals(UNITY + "OnPurchaseCancelled: gem", Launch.unity());
		// Signed by the right key, but over other data.
		buy(Activity.RESULT_OK, purchaseData(json, sign(json.replace("t-1", "t-2"))));
		// A bad signature must reach Unity as an error and leave the purchase list empty.
		assertEquals(UNITY + "OnPurchaseError: gem", Launch.unity());
		assertEquals("", plugin.getPurchases());

		String sig = sign(json);
		buy(Activity.RESULT_OK, purchaseData(json, sig));
		assertEquals(UNITY + "OnPurchaseFinished: " + json, Launch.unity());
		// getPurchases is expected to wrap each owned purchase's JSON, unchanged, in
		// INAPP_PURCHASE_DATA_LIST.
		assertEquals("{\"INAPP_PURCHASE_DATA_LIST\":[" + json + "]}", plugin.getPurchases());
		assertEquals(sig, plugin.getPurchaseSignature("gem"));

		plugin.consumePurchase("gem");
		// The consume result is only expected once the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UNITY + "OnConsumeFinished: " + json, Launch.unity());
		assertEquals("", plugin.getPurchases());
		// A second consume of the same product finds nothing owned, so OnConsumeError is expected.
		plugin.consumePurchase("gem");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UNITY + "OnConsumeError: gem", Launch.unity());
	}

	private void buy(int resultCode, Intent data) {
		plugin.requestBilling("gem", "payload");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BillingStore.ACTION_PURCHASE, started.intent.getAction());
		// The plug-in must start the purchase with request code 500; receiveResult returns the
		// result to the activity for that started intent.
		assertEquals(500, started.requestCode);
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
	}

	private static Intent purchaseData(String json, String sig) {
		// These are the extra names that IabHelper's handleActivityResult reads for the purchase
		// JSON and its signature.
		return new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", sig);
	}

	private String sign(String data) throws Exception {
		// Same scheme that IabHelper's verify checks: SHA1withRSA over the UTF-8 bytes. Changing
		// any byte of the data breaks the signature.
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(keys.getPrivate());
		s.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
	}

	private static void assertProduct(JSONObject p, String id, String title, String desc, String price) throws Exception {
		// The plug-in's product JSON uses capitalised keys, unlike the lower-case keys that
		// SkuDetails is built from.
		assertEquals(id, p.getString("ProductId"));
		assertEquals(title, p.getString("Title"));
		assertEquals(desc, p.getString("Description"));
		assertEquals(price, p.getString("Price"));
	}
}
