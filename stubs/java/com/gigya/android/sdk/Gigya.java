// Stand-in for the Gigya sign-in SDK, which no registry serves and whose service these machines
// cannot reach: nobody is signed in until login is called (only tests do), a screen set that is
// asked for is only recorded, and logout signs the player out.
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

    /** Any account signs in: no service checks it here. */
    public void login(String loginId, String password) {
        loggedIn = true;
    }

    public void logout() {
        loggedIn = false;
    }

    public void showScreenSet(String screenSet) {
        lastScreenSet = screenSet;
    }

    public String getLastScreenSet() {
        return lastScreenSet;
    }
}
