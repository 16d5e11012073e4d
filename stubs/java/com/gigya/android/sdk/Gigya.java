// Stand-in for the Gigya sign-in SDK, which no registry serves and whose service these machines
// cannot reach: nobody is signed in, and a screen set that is asked for is only recorded.
package com.gigya.android.sdk;

public class Gigya {
    private static final Gigya INSTANCE = new Gigya();

    private boolean loggedIn;
    private String lastScreenSet;

    public static Gigya getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void showScreenSet(String screenSet) {
        lastScreenSet = screenSet;
    }

    public String getLastScreenSet() {
        return lastScreenSet;
    }
}
