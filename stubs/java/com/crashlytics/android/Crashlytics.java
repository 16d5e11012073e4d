// Stand-in for the Crashlytics crash reporting SDK, which no registry serves: writes to the log.
package com.crashlytics.android;

public class Crashlytics {
    public static void log(String message) {
        android.util.Log.w("Crashlytics", message);
    }

    public static void logException(Throwable throwable) {
        android.util.Log.w("Crashlytics", throwable);
    }
}
