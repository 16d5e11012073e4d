/*
 * Robolectric tests of a location-locked deck on the dashboard. Shadowed Play services classes let
 * each test supply the location-settings answer and the location fix itself. Before each test the
 * setup starts the deck server, resets the preferences helper and marks the deck's mystery week as
 * used, so the deck is a paid one. Each test then builds the dashboard, passes the opt-in and
 * opens the deck's card. The tests cover a check-in inside and outside a park, an unlock read at
 * start from a user record in the Firebase database, and a check-in that waits for the location
 * setting and the permission.
 */
package com.quavavo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.database.FirebaseDatabase;
import com.quavavo.DeckServer;
import com.quavavo.Waits;
import com.quavavo.helpers.FirebaseHelper;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.helpers.SwrveHelper;
import com.quavavo.location.LocationHelper;
import com.quavavo.location.PlayServicesHost;
import com.quavavo.model.Deck;
import com.quavavo.model.FirebaseUser;
import com.wb.headsup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The theme-park deck: check-in by location on its card, and the unlock kept on the player's account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesHost.Available.class, PlayServicesHost.Builder.class, PlayServicesHost.LastFix.class})
public class DashboardCheckInTest {
    // Must equal the deck's title as served, because decks and views are found by title.
    private static final String PARKS = "Disney Parks";
    private static final String EMAIL = "park.goer@example.com";
    private Dashboard dashboard;

    @Before
    public void setUp() throws Exception {
        DeckServer.start();
        // Resets first, so the mystery-deck entry below goes into this test's fresh preferences.
        Waits.resetPreferences();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Static state outlives a test, so it is reset here each time.
        SwrveHelper.freeDeckDay = false;
        // Clears any fix an earlier test left in the static field.
        PlayServicesHost.lastLocation = null;
        // its week as the mystery deck is over: it is a paid deck again
        SharedPreferencesHelper.addUsedMysteryDeck(PARKS);
    }

    private void start() {
        dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Cleared before Play is tapped, so the dashboard behaves as on a later run.
        SharedPreferencesHelper.setFirstRun(false);
        Waits.toDeckList(dashboard);
        // Advances the looper one second so the dashboard's delayed posts have run before a deck
        // is tapped.
        pass(1000);
    }

    /** Opens the deck's card from its view in its section. */
    private void openParks(boolean free) {
        // free tells which section the deck must be in: free once it is unlocked, paid while it is
        // locked.
        List<Deck> decks = free ? dashboard.getAllDecks().freeDecks : dashboard.getAllDecks().paidDecks;
        assertTrue(decks.stream().anyMatch(d -> d.getTitle().equals(PARKS)));
        // The click goes to the thumbnail image inside the deck's view, which opens the card.
        Waits.deckView(dashboard, PARKS).findViewById(R.id.deck_thumbnail_image).performClick();
        // Two seconds of looper time let the card's opening animations run before its layout is
        // read.
        pass(2000);
        assertEquals(PARKS, dashboard.getDashboardFragment().dashboardDeckExpandedLayout.getDeck().getTitle());
    }

    private void checkIn() {
        dashboard.findViewById(R.id.deck_expanded_check_location_button).performClick();
        // Runs what the click posted to the main looper before the test answers the settings
        // request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** With the permission granted and location on, checks in on the locked deck's card at this place. */
    private AlertDialog checkInAt(double latitude, double longitude) {
        // Granted before start, so the check-in goes on without asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        openParks(false);
        // A visible price button shows the deck is still locked before the check-in.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.deck_expanded_price_button).getVisibility());
        checkIn();
        // SUCCESS for the location-settings check lets the request go on to take a fix.
        PlayServicesHost.answerSettings(LocationSettingsStatusCodes.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        PlayServicesHost.giveLocation(latitude, longitude);
        // The result is the latest alert dialog, the one the fix led to.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aCheckInInsideAParkUnlocksTheDeckWhichMovesToTheFreeDecksAndPlays() {
        // A point the check-in accepts, as the success message asserted next shows.
        AlertDialog result = checkInAt(33.81, -117.92);
        assertEquals(dashboard.getString(R.string.disney_deck_success_dialog_text), shadowOf(result).getMessage().toString());
        press(result);

        assertTrue(SharedPreferencesHelper.isDisneyEnabled());
        // The unlocked deck is appended as the last free deck.
        assertEquals(PARKS, dashboard.getAllDecks().freeDecks.get(dashboard.getAllDecks().freeDecks.size() - 1).getTitle());
        // The price button becomes GONE, but the check-in button is only INVISIBLE.
        assertEquals(View.GONE, dashboard.findViewById(R.id.deck_expanded_price_button).getVisibility());
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.deck_expanded_check_location_button).getVisibility());
        dashboard.findViewById(R.id.deck_expanded_play_button).performClick();
        // Tapping Play starts the next activity with the deck in the extra_deck_id extra.
        Deck played = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra("extra_deck_id");
        assertEquals(PARKS, played.getTitle());
    }

    @Test
    public void aCheckInOutsideTheParksShowsTheFailureAndTheDeckStaysLocked() {
        // A point the check-in rejects, which shows the failure title and body.
        AlertDialog result = checkInAt(40.71, -74.0);
        assertEquals(dashboard.getString(R.string.disney_deck_failure_dialog_title), shadowOf(result).getTitle().toString());
        assertEquals(dashboard.getString(R.string.disney_deck_failure_dialog_body), shadowOf(result).getMessage().toString());
        press(result);

        assertFalse(SharedPreferencesHelper.isDisneyEnabled());
        // The deck shown on the card is still in the paid section.
        assertTrue(dashboard.getAllDecks().paidDecks.contains(dashboard.getDashboardFragment().dashboardDeckExpandedLayout.getDeck()));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.deck_expanded_price_button).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.deck_expanded_check_location_button).getVisibility());
    }

    @Test
    public void aRecordOnTheAccountWithTheDeckEnabledUnlocksItAtStart() {
        // A com.google account gives the app an email to look up the user record by.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(EMAIL, "com.google"));
        // Stored under the email converted to a database-safe key; the assertions below show the
        // last constructor argument is read as the deck's unlock.
        FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseHelper.fireBaseSafeString(EMAIL))
                .setValue(new FirebaseUser(EMAIL, false, true));
        start();
        // The unlock is already in preferences right after start, before the card is opened.
        assertTrue(SharedPreferencesHelper.isDisneyEnabled());
        openParks(true);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.deck_expanded_play_button).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.deck_expanded_price_button).getVisibility());
    }

    /**
     * The request waits for the user: turning location on (cancelled: the failure dialog; done:
     * asked again) and the location permission (granted: the fix is taken, and the unlock is
     * written to the player's account).
     */
    @Test
    public void theCheckInGoesOnAfterTheUserTurnsLocationOnAndGrantsThePermission() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(EMAIL, "com.google"));
        // Clearing all users means the record read back at the end can only be the one the
        // check-in wrote.
        FirebaseDatabase.getInstance().getReference().child("users").setValue(null);
        start();
        openParks(false);
        checkIn();
        // RESOLUTION_REQUIRED makes the app wait for the user; the test then delivers the outcome
        // through onActivityResult.
        PlayServicesHost.answerSettings(LocationSettingsStatusCodes.RESOLUTION_REQUIRED);
        dashboard.onActivityResult(LocationHelper.REQUEST_CHECK_SETTINGS, Activity.RESULT_CANCELED, null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.disney_deck_location_failure_dialog_text), shadowOf(failed).getMessage().toString());
        press(failed);

        // A second check-in, this time answered with location turned on.
        checkIn();
        PlayServicesHost.answerSettings(LocationSettingsStatusCodes.RESOLUTION_REQUIRED);
        dashboard.onActivityResult(LocationHelper.REQUEST_CHECK_SETTINGS, Activity.RESULT_OK, null);
        // Turning location on leads the app to ask for the permission with request code 101.
        assertEquals(101, shadowOf(dashboard).getLastRequestedPermission().requestCode);
        // The grant is recorded before the result callback, so a permission check inside it
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        dashboard.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A point the check-in accepts, which leads to the success dialog asserted next.
        PlayServicesHost.giveLocation(28.4, -81.58);

        assertEquals(dashboard.getString(R.string.disney_deck_success_dialog_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // both wait spinners, the one up while the permission was asked and the one after, are gone
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        // A one-element array carries the fetched user out of the callback.
        final FirebaseUser[] stored = new FirebaseUser[1];
        new FirebaseHelper(dashboard).getUserByEmail(EMAIL, new FirebaseHelper.FetchUserCallback() {
            @Override public void onSuccess(FirebaseUser user) { stored[0] = user; }
            @Override public void onFailure(String failure) { }
        });
        // Delivers the database callback before the assertion; a null stored[0] would mean it
        // never ran.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored[0].isDisneyEnabled());
    }

    /** A dialog's button: its click reaches the listener through the main looper. */
    private static void press(AlertDialog dialog) {
        // Only the positive button is pressed; every dialog in these tests is answered with it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pass(long millis) {
        // Advances the main looper's clock by the given time, running every post that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
