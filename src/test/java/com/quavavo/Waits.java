package com.quavavo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.quavavo.activities.Dashboard;

import com.quavavo.helpers.SharedPreferencesHelper;
import com.wb.headsup.R;

import org.robolectric.util.ReflectionHelpers;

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

    /** The preferences helper keeps the first test's preferences in a static field. */
    public static void resetPreferences() {
        ReflectionHelpers.setStaticField(SharedPreferencesHelper.class, "sharedPreferences", null);
    }
}
