/*
 * Writes debug messages under one fixed tag. A null message is logged as the text "null".
 */
package com.quavavo.utils;

public class Log {
    private static final String TAG = "headsup";

    public static void d(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }
}
