package com.quavavo.billingutils;

import com.example.store.StoreBillingService;
import com.quavavo.utils.Log;

import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Buys decks through the store's billing service and asks it what the player owns. A purchase
 * counts only when the store's signature verifies against the store's public key for this app and
 * the developer payload checks out; the owned items found by queryInventory are kept in
 * InventoryCache. Listeners are called back once per call.
 */
public class PurchaseHelper {
    /** Response for a paid answer whose signature or purchase data did not verify. */
    public static final int RESULT_VERIFICATION_FAILED = -1;

    /** The store's public key for this app (base64). None is in the code, so no purchase verifies. */
    private static final String STORE_PUBLIC_KEY = "";

    public interface PurchaseListener {
        void onPurchaseResult(BillingResult result, Purchase purchase);
    }

    public interface InventoryListener {
        void onInventoryResult(BillingResult result, Inventory inventory);
    }

    private final StoreBillingService store = new StoreBillingService();

    /**
     * Starts the store's purchase of one sku; the listener gets a success with the verified
     * purchase, or the failure and a null purchase.
     */
    public void purchase(final String sku, final PurchaseListener listener) {
        Log.d("Purchase: buying " + sku);
        store.buy(sku, Security.getDevelopersPayload(sku), new StoreBillingService.PurchaseListener() {
            @Override
            public void onPurchaseAnswer(int response, String purchaseData, String signature) {
                if (response != StoreBillingService.RESULT_OK) {
                    listener.onPurchaseResult(new BillingResult(response, "The purchase was not paid."), null);
                    return;
                }
                try {
                    Purchase purchase = verify(purchaseData, signature);
                    listener.onPurchaseResult(new BillingResult(BillingResult.OK, "Purchased."), purchase);
                } catch (BillingException e) {
                    Log.d("Purchase: " + e.getMessage());
                    listener.onPurchaseResult(e.getResult(), null);
                }
            }
        });
    }

    /**
     * Asks the store for the prices of the given skus and the player's purchases, keeps the
     * verified ones in InventoryCache and hands the inventory to the listener.
     */
    public void queryInventory(List<String> skus, InventoryListener listener) {
        Map<String, Purchase> owned = new HashMap<String, Purchase>();
        for (Map.Entry<String, String> item : store.getOwnedItems().entrySet()) {
            try {
                Purchase purchase = verify(item.getKey(), item.getValue());
                owned.put(purchase.getSku(), purchase);
            } catch (BillingException e) {
                Log.d("Inventory: " + e.getMessage());
            }
        }
        Inventory inventory = new Inventory(store.getPrices(skus), owned);
        InventoryCache.save(inventory);
        listener.onInventoryResult(new BillingResult(BillingResult.OK, owned.size() + " purchases owned."), inventory);
    }

    private Purchase verify(String purchaseData, String signature) throws BillingException {
        boolean signed;
        try {
            signed = Security.verifyPurchase(STORE_PUBLIC_KEY, purchaseData, signature);
        } catch (IllegalArgumentException e) {
            // generatePublicKey rejects a key it cannot read
            signed = false;
        }
        if (!signed) {
            throw new BillingException(RESULT_VERIFICATION_FAILED, "The purchase's signature did not verify.");
        }
        Purchase purchase;
        try {
            purchase = new Purchase(purchaseData, signature);
        } catch (JSONException e) {
            throw new BillingException(RESULT_VERIFICATION_FAILED, "The purchase data is unreadable.", e);
        }
        if (!Security.verifyDeveloperPayload(purchase, Security.getDevelopersPayload(purchase.getSku()))) {
            throw new BillingException(RESULT_VERIFICATION_FAILED, "The purchase's developer payload did not verify.");
        }
        return purchase;
    }
}
