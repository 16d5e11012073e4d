package com.quavavo;

public class Constants {
    public static final boolean DEBUG = false;

    /**
     * The one setting for the deck server and the consent backend: the system property
     * "headsup.server", by default the stand-in server on this machine.
     */
    public static final String SERVER_URL = System.getProperty("headsup.server", "http://127.0.0.1:8765");

    public static final String CONFIG_URL = SERVER_URL + "/config.json";
    public static final String DB_URL = SERVER_URL + "/system.zip";
    public static final String IMAGE_NAMES_URL = SERVER_URL + "/images.json";
    public static final String BASE_URL_CDN = SERVER_URL + "/images/";

    public static final String FIREBASE_SECRET = System.getProperty("headsup.firebase.secret", "");
}
