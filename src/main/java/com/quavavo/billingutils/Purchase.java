package com.quavavo.billingutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item the store says the player bought: the store's purchase data (JSON, "productId" names
 * the sku) and the store's signature over it.
 */
public class Purchase {
    private String sku;
    private String originalJson;
    private String signature;

    public Purchase(String purchaseData, String signature) throws JSONException {
        this.sku = new JSONObject(purchaseData).getString("productId");
        this.originalJson = purchaseData;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
