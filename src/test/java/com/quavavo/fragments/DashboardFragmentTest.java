/*
 * Robolectric tests of the dashboard's deck list: which decks land in which section, how a tapped
 * thumbnail opens and closes its expanded card, how price, mystery and free-day states show, and
 * how the legal and privacy overlays behave. setUp starts the local DeckServer, builds and resumes
 * a Dashboard, waits for its deck list and then runs the main looper for a second. Time moves only
 * through pass, which idles the paused main looper, so each check after an animation needs a pass
 * long enough to cover it. The static freeDeckDay flag is cleared before and after every test.
 */
package com.quavavo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavo.DeckServer;
import com.quavavo.Waits;
import com.quavavo.activities.Dashboard;
import com.quavavo.activities.GamePlay;
import com.quavavo.db.SystemDB;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.helpers.SwrveHelper;
import com.quavavo.model.Deck;
import com.wb.headsup.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    /**
     * Kept so a test can walk the activity back through pause, stop, restart, start and resume.
     */
    private ActivityController<Dashboard> controller;
    private Dashboard dashboard;
    private DashboardFragment fragment;

    @Before
    public void setUp() throws Exception {
        Waits.resetPreferences();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Static flag shared across tests; cleared here because
        // theFreeStickerShowsOnPaidDecksOnlyOnAFreeDeckDay sets it.
        SwrveHelper.freeDeckDay = false;
        DeckServer.start();
        controller = Robolectric.buildActivity(Dashboard.class).setup();
        dashboard = controller.get();
        // the intro video opens by itself only on the first run
        SharedPreferencesHelper.setFirstRun(false);
        Waits.toDeckList(dashboard);
        fragment = dashboard.getDashboardFragment();
        pass(1000);
    }

    @After
    public void tearDown() {
        SwrveHelper.freeDeckDay = false;
    }

    @Test
    public void theListShowsTheServedDecksInTheirSections() {
        // the first week's mystery deck is the first candidate of SystemDB's rotation among the paid decks
        assertEquals(List.of("Disney Parks", "Animals", "Around the World", "Kitchen Time", "Crocs", "Chinese New Year"),
                titles(dashboard.getAllDecks().freeDecks));
        assertEquals(List.of("Build Your Own Deck", "Superstars", "Space Race", "Double Decker", "The Peanuts Movie", "Carnival",
                "Star Wars", "TGIF", "Harry Potter"), titles(dashboard.getAllDecks().paidDecks));
        // a title that SystemDB names local art for finds its drawables
        assertEquals(R.drawable.superstars, dashboard.getAllDecks().paidDecks.get(1).getThumbImageLocal());
        assertEquals(R.drawable.starwars_back, dashboard.getAllDecks().paidDecks.get(6).getBackImageLocal());
        assertEquals("adultsupervision3", SystemDB.getLocalName("Adult Supervision 3: Party On"));
        assertEquals(6, deckViews(R.id.dashboard_free_decks).size());
        // the unbought Potter deck sits in the promo area
        assertEquals(8, deckViews(R.id.dashboard_paid_decks).size());
        assertEquals(1, ((ViewGroup) fragment.getView().findViewById(R.id.dashboard_potter_deck_layout)).getChildCount());
        // its poof keeps its frame, in the drawable the view shows
        assertEquals(1, fragment.potterPoofAnimD.getNumberOfFrames());
        assertSame(fragment.potterPoofAnimD, fragment.potterPoofAnim.getBackground());
        assertNotNull(deckViews(R.id.dashboard_paid_decks).get(6).findViewById(R.id.dashboard_deck_star_field));
        assertEquals(1, deckViews(R.id.dashboard_special_deck).size());
        assertEquals(0, deckViews(R.id.dashboard_new_decks).size());
        // two decks a row
        assertEquals(3, ((ViewGroup) fragment.getView().findViewById(R.id.dashboard_free_decks)).getChildCount());
        // eight bundle decks: the bundle row
        assertEquals(8, dashboard.bundleDecks.size());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.dashboard_bundle_items).getVisibility());
    }

    @Test
    public void aThumbnailTapOpensTheDecksCardAndBackClosesIt() {
        // Index 1 is the second free deck; the card opened from it shows the description checked
        // below.
        RelativeLayout animals = deckViews(R.id.dashboard_free_decks).get(1);
        animals.findViewById(R.id.deck_thumbnail_image).performClick();
        // Two seconds of looper time cover the card's open animation, after which its scale and
        // alpha have reached 1.
        pass(2000);

        assertNotNull(fragment.dashboardDeckExpandedLayout);
        View card = dashboard.findViewById(R.id.deck_expanded_parent_layout);
        assertEquals(1f, card.getScaleX(), 0.01);
        assertEquals(1f, dashboard.findViewById(R.id.deck_expanded_flipped_layout).getAlpha(), 0.01);
        assertEquals("Act out creatures great and small from farm, forest and sea.",
                ((TextView) dashboard.findViewById(R.id.deck_expanded_description)).getText().toString());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.deck_expanded_play_button).getVisibility());
        // The source thumbnail is hidden while its card is up, and shown again once the card
        // closes.
        assertEquals(View.INVISIBLE, animals.getVisibility());
        // the system back key leaves the card to its own Back button
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());

        // a second deck does not open over it
        deckViews(R.id.dashboard_free_decks).get(2).findViewById(R.id.deck_thumbnail_image).performClick();
        // The card still belongs to the first tapped deck, so the tap on index 2 was ignored
        // rather than replacing it.
        assertEquals("Animals", fragment.dashboardDeckExpandedLayout.getDeck().getTitle());

        dashboard.findViewById(R.id.deck_expanded_back_button).performClick();
        pass(2000);
        assertNull(fragment.dashboardDeckExpandedLayout);
        assertNull(dashboard.findViewById(R.id.deck_expanded_parent_layout));
        assertFalse(fragment.hasAnExpandedLayout());
        assertEquals(View.VISIBLE, animals.getVisibility());
        // With no card open, back reaches the activity, which starts finishing.
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void playFromAFreeDeckStartsARoundOfThatDeckAndTheCardClosesOnReturn() {
        deckViews(R.id.dashboard_free_decks).get(1).findViewById(R.id.deck_thumbnail_image).performClick();
        pass(2000);
        // No pass follows the click: the start request is read from the shadow activity straight
        // away.
        dashboard.findViewById(R.id.deck_expanded_play_button).performClick();

        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(GamePlay.class.getName(), started.getComponent().getClassName());
        Deck deck = started.getParcelableExtra("extra_deck_id");
        assertEquals("Animals", deck.getTitle());

        // after the round the dashboard comes back with the card put back on its thumbnail
        controller.pause().stop().restart().start().resume();
        pass(2000);
        assertNull(fragment.dashboardDeckExpandedLayout);
        assertNull(dashboard.findViewById(R.id.deck_expanded_parent_layout));
    }

    @Test
    public void aPricedDeckIsLockedUntilItCarriesThePurchasedMarker() {
        // The Deck from getAllDecks is changed in place before its card opens; the test relies on
        // the card reading its price from that same object.
        Deck superstars = dashboard.getAllDecks().paidDecks.get(1);
        superstars.setPrice("$1.99");
        open(deckViews(R.id.dashboard_paid_decks).get(1));
        Button price = dashboard.findViewById(R.id.deck_expanded_price_button);
        assertEquals(View.VISIBLE, price.getVisibility());
        assertEquals("$1.99", price.getText().toString());
        assertEquals(View.GONE, dashboard.findViewById(R.id.deck_expanded_play_button).getVisibility());
        // The card is closed and its animation run out before the deck is opened again, since a
        // second open is ignored while a card is up.
        dashboard.findViewById(R.id.deck_expanded_back_button).performClick();
        pass(2000);

        // Setting the price to the marker string instead of an amount turns the same card into its
        // play state.
        superstars.setPrice("this%heads*up#deck@is_purchased");
        open(deckViews(R.id.dashboard_paid_decks).get(1));
        assertEquals(View.GONE, dashboard.findViewById(R.id.deck_expanded_price_button).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.deck_expanded_play_button).getVisibility());
    }

    @Test
    public void theMysteryDeckComesFirstAndStaysCoveredUntilUncovered() {
        RelativeLayout first = deckViews(R.id.dashboard_free_decks).get(0);
        assertEquals("Disney Parks", fragment.mysteryDeckTitle);
        assertEquals(R.drawable.mysterydeck, shadowOf(((ImageView) first.findViewById(R.id.deck_thumbnail_image)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.mystery_stripe).getVisibility());
        assertEquals(View.INVISIBLE, deckViews(R.id.dashboard_free_decks).get(1).findViewById(R.id.mystery_stripe).getVisibility());

        SharedPreferencesHelper.setMysteryDeckUncovered(true);
        fragment.refreshDashboard();
        // The view is looked up again after refreshDashboard, as the one fetched before may no
        // longer be in the section.
        first = deckViews(R.id.dashboard_free_decks).get(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.mystery_stripe).getVisibility());
        ImageView thumbnail = first.findViewById(R.id.deck_thumbnail_image);
        // Uncovered, the thumbnail may have no drawable or any drawable other than the mystery
        // art; both pass.
        assertTrue(thumbnail.getDrawable() == null || shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.mysterydeck);
    }

    @Test
    public void aNewMysteryDeckLastsUntilThursdayNoonAndWithoutCandidatesThereIsNone() throws Exception {
        // The default zone is saved and restored in finally, since it is global to the JVM and
        // later tests would otherwise run in the shifted zone.
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now mid-afternoon
        int offset = 15 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(new SimpleTimeZone((offset > 14 ? offset - 24 : offset) * 3600000, "afternoon"));
        try {
            // Clearing the used list lets the first rotation candidate be served again.
            SharedPreferencesHelper.clearUsedMysteryDecks();
            assertEquals("Disney Parks", new SystemDB().getAllDecks().freeDecks.get(0).getTitle());
            GregorianCalendar next = SharedPreferencesHelper.getMysteryDeckNextDate();
            assertEquals(Calendar.THURSDAY, next.get(Calendar.DAY_OF_WEEK));
            assertEquals(12, next.get(Calendar.HOUR_OF_DAY));
            // The next change must lie in the future, but no more than a week ahead.
            long ahead = next.getTimeInMillis() - System.currentTimeMillis();
            assertTrue(ahead > 0 && ahead <= Duration.ofDays(7).toMillis());
        } finally {
            TimeZone.setDefault(zone);
        }

        // none of the rotation's decks left to serve: the decks load without a mystery deck
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dashboard.getDatabasePath("system.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM decks WHERE title IN ('Disney Parks', 'Star Wars', 'Double Decker')");
        db.close();
        SharedPreferencesHelper.clearUsedMysteryDecks();
        // The load runs on a worker thread bounded to 20 seconds, so a search for a candidate that
        // never ends fails the test with a TimeoutException instead of hanging it; shutdownNow
        // then interrupts the worker.
        ExecutorService loader = Executors.newSingleThreadExecutor();
        assertEquals("Animals", loader.submit(() -> new SystemDB().getAllDecks()).get(20, TimeUnit.SECONDS).freeDecks.get(0).getTitle());
        loader.shutdownNow();
    }

    @Test
    public void theFreeStickerShowsOnPaidDecksOnlyOnAFreeDeckDay() {
        // At start the free-day flag is off, so a paid deck shows no sticker and the game-night
        // view stays hidden.
        assertEquals(View.INVISIBLE, sticker(R.id.dashboard_paid_decks, 1));
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.dashboard_fragment_gamenight_view).getVisibility());

        SwrveHelper.freeDeckDay = true;
        // The special-deck view is fetched once before the rebuild, and its y is compared within
        // half a pixel afterwards.
        View special = fragment.getView().findViewById(R.id.dashboard_special_deck);
        float specialY = special.getY();
        fragment.refreshDashboard();
        // a rebuild leaves the special deck where it was
        assertEquals(specialY, special.getY(), 0.5);
        assertEquals(View.VISIBLE, sticker(R.id.dashboard_paid_decks, 1));
        assertEquals(View.VISIBLE, sticker(R.id.dashboard_paid_decks, 2));
        // The free section's deck at index 1 keeps its sticker hidden, even on a free-deck day.
        assertEquals(View.INVISIBLE, sticker(R.id.dashboard_free_decks, 1));
    }

    @Test
    public void theIntroPlaysByItselfOnTheFirstRunOnly() {
        // The dashboard built in setUp did not open the intro; a second Dashboard is then built
        // with the first-run flag set.
        assertNull(fragment.dashboardEllenVideoExpandedLayout);
        SharedPreferencesHelper.setFirstRun(true);
        Dashboard firstRun = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Polls because the new activity's fragment and its view are not ready right after setup.
        Waits.until("its deck list", () -> firstRun.getDashboardFragment() != null && firstRun.getDashboardFragment().getView() != null);
        pass(1000);
        assertNotNull(firstRun.getDashboardFragment().dashboardEllenVideoExpandedLayout);
        // Showing the intro clears the first-run flag, so the next start counts as a later run.
        assertFalse(SharedPreferencesHelper.isFirstRun());
    }

    @Test
    public void theLegalAndPrivacyCardsOpenTheirOverlaysOneAtATime() {
        // The legal card fills the shared overlay_card views with its own title and text.
        fragment.getView().findViewById(R.id.dashboard_legal_jargon_card).performClick();
        pass(1000);
        assertEquals(dashboard.getString(R.string.legal_jargon_title),
                ((TextView) dashboard.findViewById(R.id.overlay_card_title)).getText().toString());
        assertEquals("Read the Terms of Service and the Privacy Policy.",
                ((TextView) dashboard.findViewById(R.id.overlay_card_text)).getText().toString());
        fragment.getView().findViewById(R.id.dashboard_privacy_card).performClick();
        // While the legal overlay is open, a tap on the privacy card opens nothing.
        assertNull(fragment.dashboardPrivacyExpandedLayout);

        dashboard.findViewById(R.id.overlay_card_close).performClick();
        pass(1000);
        // After close, the overlay's views leave the hierarchy and no expanded layout remains.
        assertNull(dashboard.findViewById(R.id.overlay_card_title));
        assertFalse(fragment.hasAnExpandedLayout());

        // nobody is signed in: the privacy card asks for consent, which goes to the consent backend
        fragment.getView().findViewById(R.id.dashboard_privacy_card).performClick();
        pass(1000);
        assertNotNull(fragment.dashboardPrivacyExpandedLayout);
        dashboard.findViewById(R.id.overlay_card_yes).performClick();
        pass(1000);
        assertTrue(SharedPreferencesHelper.isGDPRConsentGranted());
        assertFalse(fragment.hasAnExpandedLayout());
        // The query path carries the user id that SharedPreferencesHelper holds, and the same id
        // is passed to DeckServer.ask.
        String uid = SharedPreferencesHelper.getGDPRUserId();
        String stored = "/gdpr/consents?uid=" + uid;
        // Polls because the consent may reach DeckServer after the click and the second of looper
        // time have passed; the key must exist before its value is checked.
        Waits.until("the consent at the backend", () -> DeckServer.ask("GET", stored, uid).optJSONObject("consents").has("MarketingOptIn.offers"));
        assertTrue(DeckServer.ask("GET", stored, uid).optJSONObject("consents").optBoolean("MarketingOptIn.offers"));
    }

    private void open(RelativeLayout deckView) {
        deckView.findViewById(R.id.deck_thumbnail_image).performClick();
        pass(2000);
    }

    private int sticker(int section, int index) {
        return deckViews(section).get(index).findViewById(R.id.free_sticker).getVisibility();
    }

    /** The deck views of a section, in order: rows of two. */
    private List<RelativeLayout> deckViews(int section) {
        List<RelativeLayout> views = new ArrayList<>();
        LinearLayout rows = fragment.getView().findViewById(section);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                // Each row child is cast to RelativeLayout; a row holding any other view type
                // throws ClassCastException.
                views.add((RelativeLayout) row.getChildAt(i));
            }
        }
        return views;
    }

    private static List<String> titles(List<Deck> decks) {
        List<String> titles = new ArrayList<>();
        decks.forEach(d -> titles.add(d.getTitle()));
        return titles;
    }

    /**
     * Advances the paused main looper's clock by the given time, running every task posted to run
     * within it.
     */
    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
