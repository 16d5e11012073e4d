package com.quavavo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.quavavo.activities.Dashboard;

import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.model.Deck;
import com.wb.headsup.R;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the main looper while the app's background threads work, until a condition holds. */
public class Waits {
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Play on the first-start opt-in and waits for the deck list. */
    public static void toDeckList(Dashboard dashboard) {
        until("the opt-in", () -> dashboard.findViewById(R.id.optout_play_button).getVisibility() == View.VISIBLE);
        dashboard.findViewById(R.id.optout_play_button).performClick();
        until("the deck list", () -> dashboard.getDashboardFragment() != null && dashboard.getDashboardFragment().getView() != null);
    }

    /** A served deck's view on the dashboard: in its section's rows of two, or the promo area. */
    public static View deckView(Dashboard dashboard, String title) {
        View root = dashboard.getDashboardFragment().getView();
        ViewGroup promo = root.findViewById(R.id.dashboard_potter_deck_layout);
        if (title.equals(dashboard.getString(R.string.potter_deck_title)) && promo.getChildCount() > 0) {
            return promo.getChildAt(0);
        }
        for (int section : new int[] {R.id.dashboard_free_decks, R.id.dashboard_paid_decks}) {
            List<Deck> decks = section == R.id.dashboard_free_decks ? dashboard.getAllDecks().freeDecks : dashboard.getAllDecks().paidDecks;
            for (int i = 0; i < decks.size(); i++) {
                if (decks.get(i).getTitle().equals(title)) {
                    return ((ViewGroup) ((ViewGroup) root.findViewById(section)).getChildAt(i / 2)).getChildAt(i % 2);
                }
            }
        }
        throw new AssertionError("no deck " + title);
    }

    /** The preferences helper keeps the first test's preferences in a static field. */
    public static void resetPreferences() {
        ReflectionHelpers.setStaticField(SharedPreferencesHelper.class, "sharedPreferences", null);
    }
}
