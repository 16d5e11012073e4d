// Stand-in for the comScore analytics SDK, which no registry serves: counts the user-experience calls.
package com.comscore.analytics;

public class comScore {
    public static int activeCount;
    public static int inactiveCount;

    public static void onUxActive() {
        activeCount++;
    }

    public static void onUxInactive() {
        inactiveCount++;
    }
}
