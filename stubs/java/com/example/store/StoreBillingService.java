// Stand-in for the app store's in-app billing service on the device (the store app that takes the
// player's payment and knows what the player owns), which no registry serves. No store is here: the
// player never pays (every purchase answers USER_CANCELED) and owns nothing; every item asked about
// is listed at one price. Only code among the tests makes it answer paid (the private static field
// "paid", set by reflection); that answer's signature was made by no store key.
package com.example.store;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static boolean paid;

    public interface PurchaseListener {
        void onPurchaseAnswer(int response, String purchaseData, String signature);
    }

    /** The store's price of each sku asked about. */
    public Map<String, String> getPrices(List<String> skus) {
        Map<String, String> prices = new HashMap<>();
        for (String sku : skus) {
            prices.put(sku, "$0.99");
        }
        return prices;
    }

    /** The player's purchases: purchase data (JSON) to its signature. */
    public Map<String, String> getOwnedItems() {
        return new HashMap<>();
    }

    public void buy(String sku, String developerPayload, PurchaseListener listener) {
        if (!paid) {
            listener.onPurchaseAnswer(RESULT_USER_CANCELED, null, null);
            return;
        }
        try {
            JSONObject data = new JSONObject().put("productId", sku).put("purchaseState", 0)
                    .put("developerPayload", developerPayload);
            listener.onPurchaseAnswer(RESULT_OK, data.toString(), android.util.Base64.encodeToString(
                    "not signed by a store key".getBytes(), android.util.Base64.NO_WRAP));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
