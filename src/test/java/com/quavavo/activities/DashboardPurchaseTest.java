/*
 * Robolectric tests that drive the Dashboard through buying a deck: the store button with its
 * account chooser, a direct verified purchase, restore, the video reward, the bundle and the promo
 * area. setUp resets preferences, clears the static inventory cache, mounts external storage,
 * starts DeckServer and builds the activity, then runs the deck list's queued main-looper work.
 * Most tests open a deck by clicking its thumbnail in a section and reading
 * fragment.dashboardDeckExpandedLayout. They then check the AllDecks lists and which of the price
 * and play buttons is visible. tearDown clears the static store flag, HttpUtils.locale and
 * SwrveSDK.events, because static state outlives each test's activity.
 */
package com.quavavo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.store.StoreBillingService;
import com.quavavo.DeckServer;
import com.quavavo.Waits;
import com.quavavo.billingutils.InventoryCache;
import com.quavavo.billingutils.Purchase;
import com.quavavo.db.SystemDB;
import com.quavavo.fragments.DashboardFragment;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.helpers.SwrveHelper;
import com.quavavo.model.AllDecks;
import com.quavavo.model.Deck;
import com.quavavo.utils.HttpUtils;
import com.quavavo.views.DashboardDeckExpandedLayout;
import com.swrve.sdk.SwrveSDK;
import com.wb.headsup.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Buying decks on the dashboard: store, account chooser, restore, video unlock, bundle, promo. */
@RunWith(RobolectricTestRunner.class)
public class DashboardPurchaseTest {
    /**
     * Built fresh in each setUp, so no test sees another's dashboard.
     */
    private Dashboard dashboard;
    /**
     * Read only after Waits.toDeckList, once the dashboard fragment holds the deck sections.
     */
    private DashboardFragment fragment;

    @Before
    public void setUp() throws Exception {
        Waits.resetPreferences();
        // The static CACHE is cleared by reflection so that purchases recorded by an earlier test
        // cannot show up in InventoryCache.get() here.
        ReflectionHelpers.setStaticField(InventoryCache.class, "CACHE", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A static flag, set false in each setUp because a static value outlives every activity
        // built in the same run.
        SwrveHelper.freeDeckDay = false;
        DeckServer.start();
        dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Set after the activity is built and before Waits.toDeckList is called.
        SharedPreferencesHelper.setFirstRun(false);
        Waits.toDeckList(dashboard);
        fragment = dashboard.getDashboardFragment();
        // One second of main-looper time lets the deck list's posted work finish before any test
        // looks up deck views.
        pass(1000);
    }

    @After
    public void tearDown() {
        // aPaidAnswerStillMeetsVerificationAndTheDeckStaysLocked sets this flag true, so it goes
        // back to false here and later tests get the unpaid answer again.
        ReflectionHelpers.setStaticField(StoreBillingService.class, "paid", false);
        HttpUtils.locale = null;
        SwrveSDK.events.clear();
    }

    @Test
    public void thePriceButtonGoesThroughTheChooserToTheStoreWhichAnswersUnpaid() {
        // Index 1 counts across rows of the paid section, as flattened by deckViews.
        DashboardDeckExpandedLayout layout = open(R.id.dashboard_paid_decks, 1);
        // the price the store gave at start
        assertEquals("$0.99", ((Button) dashboard.findViewById(R.id.deck_expanded_price_button)).getText().toString());
        dashboard.findViewById(R.id.deck_expanded_price_button).performClick();

        // no account on the device: the chooser lists only "None of these"
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // With no account on the device, the list holds only the "None of these" entry, at
        // position 0.
        ListView accounts = chooser.findViewById(R.id.account_selector_dialog_list);
        assertEquals(1, accounts.getCount());
        accounts.performItemClick(null, 0, 0);
        // The first positive button confirms "None of these". The second confirms the warning
        // dialog that follows, which hands the purchase to the store.
        press(chooser, AlertDialog.BUTTON_POSITIVE);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals("The purchase was not paid.", ShadowToast.getTextOfLatestToast());
        assertLocked(layout.getDeck());
    }

    @Test
    public void aPaidAnswerStillMeetsVerificationAndTheDeckStaysLocked() {
        ReflectionHelpers.setStaticField(StoreBillingService.class, "paid", true);
        addAccount("player@example.com");
        SharedPreferencesHelper.setSelectedAccountName("player@example.com");
        DashboardDeckExpandedLayout layout = open(R.id.dashboard_paid_decks, 1);
        // a saved account: straight to the store
        dashboard.findViewById(R.id.deck_expanded_price_button).performClick();
        // A null latest dialog shows that no chooser was built, because an account name was
        // already saved.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("The purchase's signature did not verify.", ShadowToast.getTextOfLatestToast());
        assertLocked(layout.getDeck());
    }

    @Test
    public void aVerifiedPurchaseUnlocksTheDeckAndMovesItToTheFreeDecks() throws Exception {
        SharedPreferencesHelper.setGDPRConsentGranted(true);
        DashboardDeckExpandedLayout layout = open(R.id.dashboard_paid_decks, 1);
        Deck superstars = layout.getDeck();
        // Calls onDeckPurchased directly, skipping the store, with a purchase whose JSON carries
        // the deck's product id and a signature string. Consent was granted first, and the test
        // expects one iap event in SwrveSDK.events.
        dashboard.onDeckPurchased(layout, new Purchase("{\"productId\":\"com.example.deck.superstars\"}", "c2lnbmVk"));

        assertEquals(Dashboard.PURCHASED_PRICE, superstars.getPrice());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.deck_expanded_play_button).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.deck_expanded_price_button).getVisibility());
        assertFalse(dashboard.getAllDecks().paidDecks.contains(superstars));
        assertEquals(superstars, last(dashboard.getAllDecks().freeDecks));
        // The free section is rebuilt with the moved deck as its last view.
        assertEquals(7, deckViews(R.id.dashboard_free_decks).size());
        // the move took the flag and played the completion sound
        assertFalse(fragment.hasPurcahsedADeck);
        // The product id must be in the cached inventory's purchase map after the move.
        assertTrue(InventoryCache.get().getInventory().getmPurchaseMap().containsKey("com.example.deck.superstars"));
        assertEquals(List.of("iap com.example.deck.superstars"), SwrveSDK.events);
    }

    @Test
    public void restoreWithNothingOwnedChangesNothing() {
        // Snapshot of all four deck lists, titles and prices, taken before restore so any move or
        // price change shows up as a different string.
        String before = describe(dashboard.getAllDecks());
        fragment.getView().findViewById(R.id.dashboard_restore_purchase_button).performClick();
        assertEquals(dashboard.getString(R.string.restore_purchases_none),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before, describe(dashboard.getAllDecks()));
        assertTrue(InventoryCache.get().getInventory().getmPurchaseMap().isEmpty());
    }

    @Test
    public void theVideosRewardUnlocksTheOpenDeckAndPlayStartsIt() {
        // a US player: the video button shows and asks no consent
        HttpUtils.locale = "US";
        // Index 2 of the paid section is the deck that play later starts, checked by title below.
        DashboardDeckExpandedLayout layout = open(R.id.dashboard_paid_decks, 2);
        View video = dashboard.findViewById(R.id.deck_expanded_video_button);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();

        // The reward moves the open deck to the end of the free list without any store step.
        assertEquals(layout.getDeck(), last(dashboard.getAllDecks().freeDecks));
        View play = dashboard.findViewById(R.id.deck_expanded_play_button);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // The intent GamePlay was started with; the deck travels in it as a parcelable extra under
        // "extra_deck_id".
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(GamePlay.class.getName(), started.getComponent().getClassName());
        assertEquals("Space Race", ((Deck) started.getParcelableExtra("extra_deck_id")).getTitle());
    }

    @Test
    public void noneOfTheseAsksAgainAndAChosenAccountIsKeptForTheNextPurchase() {
        addAccount("player@example.com");
        open(R.id.dashboard_paid_decks, 1);
        View price = dashboard.findViewById(R.id.deck_expanded_price_button);
        price.performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView accounts = chooser.findViewById(R.id.account_selector_dialog_list);
        // Two entries: the added account at 0 and "None of these" at 1.
        assertEquals(2, accounts.getCount());
        accounts.performItemClick(null, 1, 1);
        press(chooser, AlertDialog.BUTTON_POSITIVE);
        // the warning's No: back to the chooser
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A new chooser dialog is built rather than the first one being shown again.
        assertNotSame(chooser, again);
        accounts = again.findViewById(R.id.account_selector_dialog_list);
        // Position 0 is the account, which gets saved as the selected account name.
        accounts.performItemClick(null, 0, 0);
        press(again, AlertDialog.BUTTON_POSITIVE);
        assertEquals("player@example.com", SharedPreferencesHelper.getSelectedAccountName());
        assertEquals("The purchase was not paid.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        price.performClick();
        // The latest dialog is still the second chooser, so the saved account skipped the chooser
        // this time, and the store again answers unpaid.
        assertEquals(again, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("The purchase was not paid.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBundlesPurchaseMovesItsTitlesToTheFreeDecksAsTheDatabaseLoadsThem() throws Exception {
        // Bundle titles in the order bundleDecks holds them, which is also the order later saved
        // in preferences.
        List<String> bundle = List.of("Superstars", "Space Race", "Double Decker", "The Peanuts Movie", "Carnival", "Star Wars", "TGIF", "Harry Potter");
        assertEquals(bundle, titles(dashboard.bundleDecks));
        // The event carries no view or deck, and the bundle deck opens in the expanded layout
        // after the animation time.
        dashboard.handleEvent(Dashboard.EVENTS.BUNDLE_DECK_TAPPED, null, null);
        pass(2000);
        DashboardDeckExpandedLayout layout = fragment.dashboardDeckExpandedLayout;
        assertEquals(dashboard.getString(R.string.anniversary_deck_title), layout.getDeck().getTitle());
        // One grid cell per bundle title: eight.
        assertEquals(8, ((GridLayout) dashboard.findViewById(R.id.bundle_grid)).getChildCount());

        // The product id is the bundle deck's own sku, so this is the bundle purchase rather than
        // a single deck.
        dashboard.onDeckPurchased(layout, new Purchase("{\"productId\":\"" + layout.getDeck().getSku() + "\"}", "c2lnbmVk"));
        pass(2000);
        // The expanded layout is closed and the field cleared once the bundle is bought.
        assertNull(fragment.dashboardDeckExpandedLayout);
        assertEquals(List.of("Build Your Own Deck"), titles(dashboard.getAllDecks().paidDecks));
        assertTrue(dashboard.getAllDecks().specialDecks.isEmpty());
        // The purchased titles are stored in preferences in the bundle's order.
        assertArrayEquals(bundle.toArray(), SharedPreferencesHelper.getPurchasedAnniversaryDecks());

        // A fresh SystemDB read shows the move was written to the database, not only to the
        // in-memory lists.
        AllDecks next = new SystemDB().getAllDecks();
        assertTrue(titles(next.freeDecks).containsAll(List.of("Superstars", "Space Race")));
        assertEquals(List.of("Build Your Own Deck"), titles(next.paidDecks));
        assertTrue(next.specialDecks.isEmpty());
    }

    @Test
    public void thePromoAreaShowsTheUnboughtPotterDeckUntilItIsBought() throws Exception {
        // The promo deck is the last paid deck, and its title is checked against the string
        // resource.
        Deck potter = last(dashboard.getAllDecks().paidDecks);
        assertEquals(dashboard.getString(R.string.potter_deck_title), potter.getTitle());
        LinearLayout area = fragment.getView().findViewById(R.id.dashboard_potter_deck_layout);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.potter_area_overall).getVisibility());
        assertEquals(1, area.getChildCount());
        // Two seconds of looper time let the area's opening animation run.
        pass(2000);
        // after the poof the deck stays, its frames running
        assertEquals(View.VISIBLE, area.getVisibility());
        View thumbnail = area.getChildAt(0).findViewById(R.id.deck_thumbnail_image);
        assertTrue(((AnimationDrawable) thumbnail.getBackground()).isRunning());

        thumbnail.performClick();
        pass(2000);
        // The deck opened from the promo thumbnail is bought directly through onDeckPurchased.
        dashboard.onDeckPurchased(fragment.dashboardDeckExpandedLayout, new Purchase("{\"productId\":\"com.example.deck.potter\"}", "c2lnbmVk"));
        assertTrue(SharedPreferencesHelper.isPotterDeckPurchased());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.potter_area_overall).getVisibility());
        assertEquals(potter, last(dashboard.getAllDecks().freeDecks));
    }

    /**
     * Locked means all four hold: the store price is unchanged, the deck is still in the paid
     * list, the price button shows and the play button is hidden.
     */
    private void assertLocked(Deck deck) {
        assertEquals("$0.99", deck.getPrice());
        assertTrue(dashboard.getAllDecks().paidDecks.contains(deck));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.deck_expanded_price_button).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.deck_expanded_play_button).getVisibility());
    }

    /** A dialog's button: its click reaches the listener through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DashboardDeckExpandedLayout open(int section, int index) {
        // The thumbnail click expands the deck, and two seconds of looper time let the expansion
        // finish before the fragment's field is read.
        deckViews(section).get(index).findViewById(R.id.deck_thumbnail_image).performClick();
        pass(2000);
        return fragment.dashboardDeckExpandedLayout;
    }

    private static void addAccount(String name) {
        // Registers the account with Robolectric's AccountManager shadow so the chooser lists it.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    /** The deck views of a section, in order: rows of two. */
    private List<View> deckViews(int section) {
        List<View> views = new ArrayList<>();
        ViewGroup rows = fragment.getView().findViewById(section);
        // Each child of the section is a row ViewGroup. Flattening rows of two gives indexes 0 and
        // 1 for the first row and 2 and 3 for the second, so index 2 is the first deck of the
        // second row.
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                views.add(row.getChildAt(i));
            }
        }
        return views;
    }

    private static String describe(AllDecks decks) {
        StringBuilder text = new StringBuilder();
        // Each deck is written as "title price, " and each list ends with "| ". For example, one
        // free deck with a null price gives "Title null, | " followed by the other three lists'
        // separators.
        for (List<Deck> list : List.of(decks.freeDecks, decks.paidDecks, decks.newDecks, decks.specialDecks)) {
            list.forEach(d -> text.append(d.getTitle()).append(' ').append(d.getPrice()).append(", "));
            text.append("| ");
        }
        return text.toString();
    }

    private static Deck last(List<Deck> decks) {
        // Throws IndexOutOfBoundsException on an empty list.
        return decks.get(decks.size() - 1);
    }

    private static List<String> titles(List<Deck> decks) {
        List<String> titles = new ArrayList<>();
        decks.forEach(d -> titles.add(d.getTitle()));
        return titles;
    }

    private static void pass(long millis) {
        // Advances the main looper's clock by millis, running every task due in that time; delayed
        // animations and posts need this before their effects are visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
