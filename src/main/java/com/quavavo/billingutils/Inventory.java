package com.quavavo.billingutils;

import java.util.HashMap;
import java.util.Map;

/**
 * What the store told about the decks: the price of each sku it sells and the player's verified
 * purchases by sku. Plain maps, so that InventoryCache can keep it through Gson.
 */
public class Inventory {
    private Map<String, String> mSkuMap = new HashMap<String, String>();
    private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Inventory(Map<String, String> skuMap, Map<String, Purchase> purchaseMap) {
        mSkuMap = skuMap;
        mPurchaseMap = purchaseMap;
    }

    public Map<String, String> getmSkuMap() {
        return mSkuMap;
    }

    public Map<String, Purchase> getmPurchaseMap() {
        return mPurchaseMap;
    }

    public void setmPurchaseMap(Map<String, Purchase> purchaseMap) {
        mPurchaseMap = purchaseMap;
    }
}
