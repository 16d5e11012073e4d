/*
 * Models a user record looked up by email, with paidUser and disneyEnabled flags, and syncs those
 * flags between the remote database reached through FirebaseHelper and local shared preferences.
 * Both static methods look up the record for the device's primary account ID and act only inside
 * callbacks, so their effects happen after the method returns. updateFromFirebase pulls the flags
 * down but lets a local true disneyEnabled win, while updateToFireBase pushes the flag up.
 */
package com.quavavo.model;

import android.app.Activity;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.quavavo.billingutils.Security;
import com.quavavo.helpers.FirebaseHelper;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.utils.Log;

public class FirebaseUser {

    private String email;
    private boolean paidUser;
    private boolean disneyEnabled;

    /**
     * Apart from the three-argument constructor, new instances start unpaid with disneyEnabled
     * true.
     */
    public FirebaseUser() {
        this.paidUser = false;
        this.disneyEnabled = true;      // the default is true for new users
    }

    public FirebaseUser(String email) {
        this.email = email;
        this.paidUser = false;
        this.disneyEnabled = true;      // the default is true for new users
    }

    public FirebaseUser(String email, boolean paidUser, boolean disneyEnabled) {
        this.email = email;
        this.paidUser = paidUser;
        this.disneyEnabled = disneyEnabled;
    }

    public String getEmail() {
        return email;
    }

    public boolean isPaidUser() {
        return paidUser;
    }

    public boolean isDisneyEnabled() {
        return disneyEnabled;
    }

    /**
     * On success the paid flag is always copied locally; for disneyEnabled, a remote false with a
     * local true sends true to the remote record and leaves the local value alone, while any other
     * combination copies the remote value down. Example: remote false with local false stores
     * false; remote true with local false stores true.
     */
    public static void updateFromFirebase(final Activity activity) {
        final FirebaseHelper helper = new FirebaseHelper(activity);
        helper.getUserByEmail(Security.getPrimaryAccountId(), new FirebaseHelper.FetchUserCallback() {
            @Override
            public void onSuccess(FirebaseUser user) {
                SharedPreferencesHelper.setIsPaidUser(user.isPaidUser());
                if (!user.isDisneyEnabled() && SharedPreferencesHelper.isDisneyEnabled()) {
                    helper.updateDisneyEnabledTrue(user);
                } else {
                    SharedPreferencesHelper.setDisneyEnabled(user.isDisneyEnabled());
                }
            }

            @Override
            public void onFailure(String error) {
                // When no record exists, one is created with paidUser false only if the local flag
                // is true; any other error is only logged.
                if (error.equals("Email_Not_Found")) {
                    boolean disneyEnabled = SharedPreferencesHelper.isDisneyEnabled();
                    if (disneyEnabled) {
                        helper.createUser(
                                new FirebaseUser(Security.getPrimaryAccountId(), false, disneyEnabled),
                                new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    }
                                });
                    }
                } else {
                    Log.d(error);
                }
            }
        });
    }

    /**
     * Unlike updateFromFirebase, an existing record is set to disneyEnabled true whatever the
     * local flag holds, and a missing record is created carrying the local flag.
     */
    public static void updateToFireBase(final Activity activity) {
        final FirebaseHelper helper = new FirebaseHelper(activity);
        helper.getUserByEmail(Security.getPrimaryAccountId(), new FirebaseHelper.FetchUserCallback() {

            @Override
            public void onSuccess(FirebaseUser user) {
                helper.updateDisneyEnabledTrue(user);
            }

            @Override
            public void onFailure(String error) {
                if (error.equals("Email_Not_Found")) {
                    helper.createUser(
                            new FirebaseUser(Security.getPrimaryAccountId(), false, SharedPreferencesHelper.isDisneyEnabled()),
                            new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                }
                            });
                } else {
                    Log.d(error);
                }
            }
        });
    }

}
