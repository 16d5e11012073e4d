/*
 * Checks FirebaseUser syncing between local preferences and a users record in the Firebase
 * database, keyed by the device account's email after fireBaseSafeString. setUp clears
 * preferences, adds a Google account with EMAIL, removes any record and builds an activity. Each
 * test idles the main looper after an update so that the database callbacks run before it asserts.
 * stored reads the record back through FirebaseHelper.getUserByEmail.
 */
package com.quavavo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quavavo.DeckServer;
import com.quavavo.Waits;
import com.quavavo.helpers.FirebaseHelper;
import com.quavavo.helpers.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseUserTest {
    /** Constants reads the server setting once, here through FirebaseHelper: let the deck server's port be set first. */
    private static final int DECK_SERVER_PORT = DeckServer.PORT;
    private static final String EMAIL = "player.one@example.com";
    private DatabaseReference record;
    private Activity activity;

    @Before
    public void setUp() {
        Waits.resetPreferences();
        // This account's name is the email the syncing code looks up.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(EMAIL, "com.google"));
        // The record lives at users/<safe email>; setting it to null removes it, so each test
        // starts without one.
        record = FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseHelper.fireBaseSafeString(EMAIL));
        record.setValue(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private FirebaseUser stored() {
        // A one-slot array lets the callback hand the user back; it stays null when nothing is
        // found or onFailure runs, and the failure text is ignored.
        final FirebaseUser[] user = new FirebaseUser[1];
        new FirebaseHelper(activity).getUserByEmail(EMAIL, new FirebaseHelper.FetchUserCallback() {
            @Override public void onSuccess(FirebaseUser found) { user[0] = found; }
            @Override public void onFailure(String failure) { }
        });
        // The read's callback runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return user[0];
    }

    @Test
    public void aRecordWithTheDeckEnabledUnlocksItAtStart() {
        // With this record in place, updateFromFirebase is expected to set both the deck flag and
        // the paid flag locally.
        record.setValue(new FirebaseUser(EMAIL, true, true));
        FirebaseUser.updateFromFirebase(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesHelper.isDisneyEnabled());
        assertTrue(SharedPreferencesHelper.isPaidUser());
    }

    @Test
    public void anUnlockOnThisDeviceIsWrittenToTheAccountAndNotTakenBack() {
        SharedPreferencesHelper.setDisneyEnabled(true);
        // A local unlock is written up, so the record then has EMAIL and the deck flag.
        FirebaseUser.updateToFireBase(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EMAIL, stored().getEmail());
        assertTrue(stored().isDisneyEnabled());

        // After the record is replaced and read back down, the local unlock is expected to stay
        // and the record to read enabled and paid again.
        record.setValue(new FirebaseUser(EMAIL, true, false));
        FirebaseUser.updateFromFirebase(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesHelper.isDisneyEnabled());
        assertTrue(stored().isDisneyEnabled());
        assertTrue(stored().isPaidUser());

        // a handler given to createUser hears the write end
        boolean[] written = {false};
        // The completion listener sees a null error when the write succeeds.
        new FirebaseHelper(activity).createUser(new FirebaseUser(EMAIL, false, true), (error, ref) -> written[0] = error == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(written[0]);
    }

    @Test
    public void withoutARecordNothingLockedIsWritten() {
        // With no record, nothing is unlocked locally and updateFromFirebase leaves no record
        // behind.
        FirebaseUser.updateFromFirebase(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SharedPreferencesHelper.isDisneyEnabled());
        assertEquals(null, stored());
    }
}
