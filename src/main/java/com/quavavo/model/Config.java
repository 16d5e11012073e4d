/*
 * Parses a JSON configuration string into a version, a database hash and checksum, and a splash
 * image value. getConfig is the only way to build one, and its getters then supply defaults for
 * absent fields.
 */
package com.quavavo.model;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

public class Config {
    private float version;

    private String hash;
    private String checksum;
    private String image;

    public static Config getConfig(String configString) {
        Config config = null;
        Gson gson = new Gson();
        // Lenient mode lets Gson accept loosely formatted JSON instead of rejecting it.
        JsonReader jsonReader = new JsonReader(new StringReader(configString));
        jsonReader.setLenient(true);

        // Any parse exception is logged together with the raw string and swallowed, so the caller
        // receives null.
        try {
            config = gson.fromJson(jsonReader, Config.class);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log("Unexpected Config String: " + configString);
            Crashlytics.logException(e);
        }
        return config;
    }

    public float getAppVersion() {
        return version;
    }
    /**
     * A missing hash or checksum comes back as an empty string, while a missing version reads as
     * 0.
     */
    public String getDBHash() {
        return ((hash != null) ? hash : "");
    }
    public String getDBChecksum() {
        return ((checksum != null) ? checksum : "");
    }
    public String getSplashImageUrlExtension() {
        return image;
    }
}
