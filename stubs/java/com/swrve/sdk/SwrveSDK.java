// Stand-in for the Swrve engagement SDK, which no registry serves: keeps the events in memory.
package com.swrve.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SwrveSDK {
    public static final List<String> events = new ArrayList<>();

    public static void onCreate(Activity activity) {}
    public static void onResume(Activity activity) {}
    public static void onPause() {}
    public static void onLowMemory() {}
    public static void onNewIntent(Intent intent) {}
    public static void onDestroy(Activity activity) {}

    public static void event(String name) {
        events.add(name);
    }

    public static void event(String name, Map<String, String> payload) {
        events.add(name + " " + payload);
    }

    /**
     * Records only the product id; quantity, price and currency are dropped, unlike Swrve, which
     * reports them.
     */
    public static void iap(int quantity, String productId, double productPrice, String currency) {
        events.add("iap " + productId);
    }
}
