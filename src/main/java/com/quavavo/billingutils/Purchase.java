package com.quavavo.billingutils;

/**
 * One purchase as the store reports it: the item type, the purchase data as signed JSON and its
 * signature, which Security.verifyPurchase checks.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;

    public Purchase(String itemType, String originalJson, String signature) {
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
