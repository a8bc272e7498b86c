/*
 * Bridges Google Play in-app billing, through IabHelper, to Unity; results return as
 * UnitySendMessage calls to the GameObject named in Constants, or as returned strings. Setup(key)
 * must come first. It creates the helper, starts asynchronous setup, and registers an
 * activity-result handler that forwards purchase-dialog results to the helper. After a successful
 * setup the inventory is loaded asynchronously into inventoryCache, which the product, purchase
 * and signature getters read. requestBilling and consumePurchase start asynchronous flows whose
 * listeners update that cache and notify Unity.
 */
package com.norlanex.GooglePlayPlugin;

import android.content.Intent;
import android.os.RemoteException;

import com.norlanex.UtilityPlugin.IActionHandler;
import com.norlanex.UtilityPlugin.IUnityPlayerActivity;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GooglePlayPlugin {
	private final String tag = "GooglePlayPlugin";
	private String  billingPublicKey;
	/**
	 * Passed to launchPurchaseFlow and matched in the activity-result handler, so only the
	 * purchase dialog's result reaches IabHelper.
	 */
	private final int billingDialogRequestCode = 500;
	private IabHelper billingHelper;
	/**
	 * Null until the first inventory query succeeds, and reset to null when a query fails.
	 */
	private Inventory inventoryCache;
	/**
	 * Written by the setup callback; getAvailableProducts fetches missing product details only
	 * when it is true.
	 */
	private Boolean isSetupSuccessful;
	
	public GooglePlayPlugin()
	{
		super();
		this.billingPublicKey = "";
		this.isSetupSuccessful = false;
	}
	
	// Setup Billing Service
	public void Setup(String key)
	{
		// The key must be stored before setupBilling, because the IabHelper constructor receives
		// it.
		this.billingPublicKey = key;
		setupBilling();
	}

	protected void finalize() throws Throwable
	{
		// Removes the activity-result handler and disposes the helper before the superclass
		// finalizer runs.
		tearDownBilling();
        super.finalize();		
	}
	
	// Setup In-App Billing
	private void setupBilling()
	{
		// Create the helper, passing it our context and the public key to verify signatures with
		this.billingHelper = new IabHelper(UnityPlayer.currentActivity, this.billingPublicKey);

		// Enable debug logging
		this.billingHelper.enableDebugLogging(Constants.IS_DEBUG);
		
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		this.billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// Runs asynchronously, after Setup has already returned.
				Logger.Debug(tag, "Setup Finished.");
				
				if (result.isFailure()) {
					Logger.Error(tag, "Setup Failed!");
					isSetupSuccessful = false;
				} else {
					Logger.Debug(tag, "Setup Successful. Querying inventory.");
					isSetupSuccessful = true;
					// Inventory is queried only after setup succeeds, so a failed setup leaves
					// inventoryCache null.
					updateInventory();
				}
			}
		} );
		
		((IUnityPlayerActivity)UnityPlayer.currentActivity).AddOnActivityResultHandler(getClass().getName(), new IActionHandler() {
		    public Boolean Invoke(int requestCode, int resultCode, android.content.Intent data) {
                // Results with any other request code return false and are left for other
                // handlers.
                return (requestCode == billingDialogRequestCode) 
                		? billingHelper.handleActivityResult(requestCode, resultCode, data) 
                		: false;
		    }
		});
	}
	
	// TearDown In-App Billing
	private void tearDownBilling()
	{
		// Skips the handler removal when no activity is current, but the helper below is still
		// disposed.
		if (UnityPlayer.currentActivity != null)
			((IUnityPlayerActivity)UnityPlayer.currentActivity).RemoveOnActivityResultHandler(getClass().getName());
		
		if (billingHelper != null)
			billingHelper.dispose();		
		
		billingHelper = null;
	}

	private void queryInventory(IabHelper.QueryInventoryFinishedListener listner)
	{
		// Shared by updateInventory and consumePurchase, each of which supplies its own completion
		// listener.
		this.billingHelper.queryInventoryAsync(listner);
	}
	
	// Update In-App Inventory Cache
	private void updateInventory()
	{
		IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				Logger.Debug(tag, "Query inventory finished.");
				if (result.isFailure()) {
					// A failed query discards any earlier cache rather than keeping stale data.
					inventoryCache = null;
				} else {
					Logger.Debug(tag, "Query inventory was successful.");
					inventoryCache = inventory;
				}
			}
		};
		queryInventory(gotInventoryListener);
	}
	
	// Get Available Products
	public void getAvailableProducts(String productIds)
	{
		// Stays empty if an exception is caught before the final assignment, so Unity still gets
		// OnAvailableProducts, with an empty string.
		String json = "";
		try {
			String itemsJSON = "";
			String delims = "[,]";
			// Splits on commas only, without trimming; "a, b" yields "a" and " b".
			String[] productList = productIds.split(delims);
			ArrayList<String> products = new ArrayList<String>();
			
			// Collect products whose details are not cached yet
			for (String productID : productList) {
				// With no cache nothing is queued, so no details are fetched and only the four
				// test IDs below can produce entries.
				if (inventoryCache != null) {
					if (!inventoryCache.hasDetails(productID)) {
						products.add(productID);
					}
				}
			}
			
			if (isSetupSuccessful && (products.size() > 0)) {
				// A blocking details request on the calling thread; its RemoteException or
				// JSONException is caught below.
				Map<String, SkuDetails> googleItems = this.billingHelper.getProductDetails(products);
				for (SkuDetails sku : googleItems.values()) {
					// Skips SKUs already cached so each SKU is added once.
					if (!inventoryCache.hasDetails(sku.getSku())) {
						inventoryCache.addSkuDetails(sku);
						
					}
				}
			}	
			
			// Entries follow the requested order; an ID repeated in the input is emitted twice,
			// and unknown IDs are omitted.
			for (String productID : productList) {
				SkuDetails product = null;
				
				if (inventoryCache != null) {
					product = inventoryCache.getSkuDetails(productID);
				}
				
				if (product != null) {
					// A comma is added before every entry except the first.
					if (itemsJSON != "") itemsJSON += ",";
						itemsJSON += "{\"ProductId\": \"" + product.getSku() + "\",";
						itemsJSON += "\"Title\": \"" + product.getTitle() + "\",";
						itemsJSON += "\"Description\": \"" + product.getDescription() + "\",";
						itemsJSON += "\"Price\": \"" + product.getPrice() + "\"}";
				} else {
				    String prodID = "";
				    String title = "Test";
				    String desc = "Desc";
				    String price = "";
				    // These four IDs match case-insensitively and get Title "Test", Description
				    // "Desc" and a fixed price; for example, "android.test.canceled" gets "$2.00".
				    if (productID.equalsIgnoreCase("android.test.purchased")) {
				        prodID = productID;
				        price = "$1.00";
				    } else if (productID.equalsIgnoreCase("android.test.canceled")) {
				        prodID = productID;
				        price = "$2.00";
				    } else if (productID.equalsIgnoreCase("android.test.refunded")) {
				        prodID = productID;
				        price = "$3.00";
				    } else if (productID.equalsIgnoreCase("android.test.item_unavailable")) {
				        prodID = productID;
				        price = "$4.00";
				    }
					if (prodID != "") {
					    if (itemsJSON != "") itemsJSON += ",";
						itemsJSON += "{\"ProductId\": \"" + prodID + "\",";
						itemsJSON += "\"Title\": \"" + title + "\",";
						itemsJSON += "\"Description\": \"" + desc + "\",";
						itemsJSON += "\"Price\": \"" + price + "\"}";
					}
				}
			}
			
	        // One match gives {"products": [{"ProductId": ..., "Price": ...}]}, and no matches
	        // give {"products": []}.
	        json = "{\"products\": [" + itemsJSON + "]}";
		} catch (JSONException ex) {
			Logger.Error(tag, ex.getMessage());
		} catch (RemoteException ex) {
			Logger.Error(tag, ex.getMessage());
		} catch (RuntimeException ex) {
			Logger.Error(tag, ex.getMessage());
		}
        
		// Sent whether or not building the list succeeded.
		UnityPlayer.UnitySendMessage(Constants.NOTIFY_GAMEOBJECT_NAME, "OnAvailableProducts", json);
	}

	public String getPurchaseSignature(String productID) {
		// Reads only the cached inventory; an unknown product logs an error and returns null.
		Purchase purchase = inventoryCache.getPurchase(productID);
		String signature = null;
		if (purchase == null) {
			Logger.Error(tag, "Purchase not found in cache!");
		} else {
			signature = purchase.getSignature();
		}
		return signature;
	}
	
    /**
     * Returns "" when there is no cache or no purchases; otherwise it returns
     * {"INAPP_PURCHASE_DATA_LIST":[...]}, with each element produced by Purchase.toString().
     */
    public String getPurchases() {
        String purchases = "";
        if (inventoryCache != null) {
            List<Purchase> purchaseList = inventoryCache.getAllPurchases();
            if (purchaseList.size() > 0) {
                for (Purchase p : purchaseList) {
                    // The first purchase opens the wrapper; each later purchase is preceded by a
                    // comma.
                    if (purchases == "") {
                        purchases = "{\"INAPP_PURCHASE_DATA_LIST\":[";
                    } else {
                        purchases += ",";
                    }
                    purchases += p.toString();
                }
                purchases += "]}";
            }
        }
        return purchases;
    }

	// Request Billing
	public void requestBilling(final String productId, String developerLoad)
	{
		// productId is final so the listener can report it in the failure messages.
		IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				Logger.Debug(tag, "Purchase finished: " + result + ", purchase: " + purchase);
				if (result.isFailure() ) {
					// A user cancellation sends OnPurchaseCancelled and any other failure sends
					// OnPurchaseError; both carry the product ID.
					if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
						UnityPlayer.UnitySendMessage(Constants.NOTIFY_GAMEOBJECT_NAME, "OnPurchaseCancelled", productId);
					else
						UnityPlayer.UnitySendMessage(Constants.NOTIFY_GAMEOBJECT_NAME, "OnPurchaseError", productId);
				} else  {
					// add item to cache
					inventoryCache.addPurchase(purchase);
					// The purchase is cached before Unity is notified, so getPurchases and
					// getPurchaseSignature can already see it.
					Logger.Debug(tag, "Purchase successful.");
					UnityPlayer.UnitySendMessage(Constants.NOTIFY_GAMEOBJECT_NAME, "OnPurchaseFinished", purchase.toString());
				}
			}
		};
		// Async request.
		this.billingHelper.launchPurchaseFlow(UnityPlayer.currentActivity, productId, billingDialogRequestCode, purchaseFinishedListener, developerLoad);		
	}

	// Request Consuming Product (Consumable Product)
	public void consumePurchase(final String productId)
	{
		// Create runnable instance for running on UIThread
		Runnable consumePurchaseRunnable = new Runnable() {
			// Runs the whole query-then-consume chain, which starts on the UI thread.
			@Override
			public void run() 
			{
				// Queries inventory afresh instead of reading inventoryCache, so consumption uses
				// the purchases currently owned.
				IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						Logger.Debug(tag, "Query inventory finished.");
						if (result.isFailure()) {
							UnityPlayer.UnitySendMessage(Constants.NOTIFY_GAMEOBJECT_NAME, "OnConsumeError", productId);
						} else {
							Logger.Debug(tag, "Query inventory was successful.");
							if (inventory.hasPurchase(productId)) {
								Purchase purchase = inventory.getPurchase(productId);
								
								// consumption listener
								IabHelper.OnConsumeFinishedListener onConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
									// On success the SKU is erased from the cache before
									// OnConsumeFinished is sent; on failure OnConsumeError is sent
									// with the product ID.
									public void onConsumeFinished(Purchase purchase, IabResult result) {
										if (result.isFailure()) {
											// Handle a failure here.
											UnityPlayer.UnitySendMessage(Constants.NOTIFY_GAMEOBJECT_NAME, "OnConsumeError", productId);
										} else {
											// Update cache
											inventoryCache.erasePurchase(purchase.getSku());
											UnityPlayer.UnitySendMessage(Constants.NOTIFY_GAMEOBJECT_NAME, "OnConsumeFinished", purchase.toString());
										}
									}
								};
								
								// request async consumption
								billingHelper.consumeAsync(purchase, onConsumeFinishedListener);							
							} else {
								// A product that is not owned also reports OnConsumeError.
								UnityPlayer.UnitySendMessage(Constants.NOTIFY_GAMEOBJECT_NAME, "OnConsumeError", productId);
							}
						}
					}
				};
				
				// Request to query Inventory
				queryInventory(gotInventoryListener);			
			}
		};
		
		// Run it Main Thread, NON BLOCK
		UnityPlayer.currentActivity.runOnUiThread(consumePurchaseRunnable);
	}
}
