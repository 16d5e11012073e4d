/*
 * Holds one process-wide Inventory snapshot, stored as JSON through SharedPreferencesHelper and
 * loaded back lazily. save writes and installs a new cache only for an inventory with a non-empty
 * SKU map. isAvailable and get reload from preferences while the static field is null, and
 * updatePurchasesMap replaces the purchase map on the in-memory copy only, leaving the stored JSON
 * as it is until the next save.
 */
package com.quavavo.billingutils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.utils.Log;

import java.lang.reflect.Type;
import java.util.Map;

public class InventoryCache {

    private Inventory inventory;

    /**
     * Static singleton; it stays null after a failed or empty load, so the next call tries
     * preferences again.
     */
    private static InventoryCache CACHE = null;

    public InventoryCache(Inventory inventory) {
        super();
        this.inventory = inventory;
    }

    public static boolean isAvailable() {
        if (CACHE != null) {
            return true;
        } else {
            // Loading here is a side effect that get() and updatePurchasesMap rely on.
            CACHE = getFromPrefs();
        }

        return CACHE != null;
    }

    public static InventoryCache get() {
        if (CACHE == null) {
            CACHE = getFromPrefs();
        }

        return CACHE;
    }

    public static void save(Inventory inventory) {
        if (inventory != null && inventory.getmSkuMap() != null && inventory.getmSkuMap().size() != 0) {
            InventoryCache cache = new InventoryCache(inventory);
            try {
                SharedPreferencesHelper.setSerializedInventoryCache(serialize(cache));
                // Replaced only after serializing and storing succeed; on an exception the
                // previous cache stays in place.
                CACHE = cache;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            Log.d("Cannot cache null inventory or when correct sku map is not available.");
        }
    }

    public static void updatePurchasesMap(Map<String, Purchase> purchaseMap) {
        if (isAvailable()) {
            CACHE.inventory.setmPurchaseMap(purchaseMap);
        }
        else {
            Log.d("Inventory Cache not available. Couldn't update purchases data");
        }
    }

    private static InventoryCache getFromPrefs() {
        String serializedCacheString = SharedPreferencesHelper.getSerializedInventoryCache();

        // An empty stored string means nothing was ever saved.
        if (serializedCacheString.equals("")) {
            return null;
        }

        try {
            return deserialize(serializedCacheString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public Inventory getInventory() {
        return inventory;
    }

    private static String serialize(InventoryCache cache) {
        // Writes maps whose keys are not plain strings as arrays of key and value entries instead
        // of calling toString on each key.
        Gson serializer = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
        return serializer.toJson(cache);
    }

    private static InventoryCache deserialize(String serializedInventory) {
        Type type = new TypeToken<InventoryCache>() {
        }.getType();
        Gson deserializer = new Gson();
        return deserializer.fromJson(serializedInventory, type);
    }
}
