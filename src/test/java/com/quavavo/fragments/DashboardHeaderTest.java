/*
 * Robolectric tests of the dashboard header: a drag down on the scroll view swings the top cards
 * in, the left card opens the intro video, the right card puts them away, and the settings button
 * opens settings only after sign-in through the Gigya SDK. setUp builds the same resumed Dashboard
 * and deck list as the deck-list tests. tearDown logs out because Gigya.getInstance() is shared
 * state, and a sign-in in one test would otherwise carry into the next.
 */
package com.quavavo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.comscore.analytics.comScore;
import com.gigya.android.sdk.Gigya;
import com.quavavo.DeckServer;
import com.quavavo.Waits;
import com.quavavo.activities.Dashboard;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.helpers.SwrveHelper;
import com.wb.headsup.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

/** The header's pull-down with its two top cards, and the settings button. */
@RunWith(RobolectricTestRunner.class)
public class DashboardHeaderTest {
    private Dashboard dashboard;
    private DashboardFragment fragment;

    @Before
    public void setUp() throws Exception {
        Waits.resetPreferences();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SwrveHelper.freeDeckDay = false;
        DeckServer.start();
        dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        SharedPreferencesHelper.setFirstRun(false);
        Waits.toDeckList(dashboard);
        fragment = dashboard.getDashboardFragment();
        pass(1000);
    }

    @After
    public void tearDown() {
        Gigya.getInstance().logout();
    }

    @Test
    public void pullingTheHeaderDownOpensTheTopCardsTheLeftPlaysTheIntroTheRightClosesThem() {
        View scroll = dashboard.findViewById(R.id.dashboard_fragment_scrollview);
        View header = dashboard.findViewById(R.id.dashboard_fragment_header_view);
        View left = dashboard.findViewById(R.id.dashboard_top_card_left);
        assertEquals(-84f, left.getRotation(), 0.1);

        pull(scroll, 300);
        // A 300-pixel pull brings the left card to full size and pulls the header down by some top
        // padding.
        assertEquals(6f, left.getRotation(), 0.1);
        assertEquals(1f, left.getScaleX(), 0.01);
        assertTrue(header.getPaddingTop() > 0);

        // the right card closes the cards and the header goes back up, and stays up on a tap
        dashboard.findViewById(R.id.dashboard_top_card_right).performClick();
        pass(1000);
        assertEquals(-84f, left.getRotation(), 0.1);
        assertEquals(0, header.getPaddingTop());
        // A zero-length pull sends only a down and an up at the same point, a tap, which must not
        // bring the header back down.
        pull(scroll, 0);
        assertEquals(0, header.getPaddingTop());

        pull(scroll, 300);
        // The comScore counts are read before and after, so only the change this video causes is
        // checked.
        int active = comScore.activeCount;
        left.performClick();
        pass(2000);
        assertNotNull(fragment.dashboardEllenVideoExpandedLayout);
        VideoView video = dashboard.findViewById(R.id.ellen_video_expanded_video_view);
        // Robolectric's 320 x 470 screen is under 1.5 tall
        assertEquals("android.resource://com.wb.headsup/" + R.raw.ellen_video_1dot5, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(active + 1, comScore.activeCount);
        // Opening the video puts the header back up.
        assertEquals(0, header.getPaddingTop());

        // closed by a tap before its end, the video is reported stopped
        int inactive = comScore.inactiveCount;
        ((View) video.getParent()).performClick();
        pass(1000);
        assertEquals(inactive + 1, comScore.inactiveCount);
        assertNull(dashboard.findViewById(R.id.ellen_video_expanded_video_view));
        assertFalse(fragment.hasAnExpandedLayout());
    }

    @Test
    public void settingsOpenOnlyForASignedInPlayerAndSwitchVideoRecording() {
        View settingsButton = dashboard.findViewById(R.id.dashboard_settings_button);
        settingsButton.performClick();
        pass(1000);
        assertNull(dashboard.findViewById(R.id.settings_video_recording_switch));
        // Signed out, the button asks the SDK for the login screen set and opens no settings
        // panel.
        assertEquals("Default-RegistrationLogin", Gigya.getInstance().getLastScreenSet());

        // Signs in through the SDK; tearDown undoes it.
        Gigya.getInstance().login("player@example.com", "secret");
        // signed in, the privacy card manages the account instead
        dashboard.findViewById(R.id.dashboard_privacy_card).performClick();
        assertEquals("Default-ProfileUpdate", Gigya.getInstance().getLastScreenSet());
        assertNull(fragment.dashboardPrivacyExpandedLayout);

        settingsButton.performClick();
        pass(1000);
        // Video playback starts enabled, and one click on the switch turns it off.
        assertTrue(SharedPreferencesHelper.isVideoPlaybackEnabled());
        View videoRecording = dashboard.findViewById(R.id.settings_video_recording_switch);
        videoRecording.performClick();
        assertFalse(SharedPreferencesHelper.isVideoPlaybackEnabled());

        // Signing out from settings also closes the settings panel.
        dashboard.findViewById(R.id.settings_sign_out_button).performClick();
        pass(1000);
        assertFalse(Gigya.getInstance().isLoggedIn());
        assertNull(dashboard.findViewById(R.id.settings_video_recording_switch));
        assertNull(fragment.settingsExpandedLayout);
    }

    /** Down at the header, a drag of the given length in small steps, up. */
    private static void pull(View scroll, int length) {
        // All events share the down time t; each move's event time is t plus its offset, which
        // keeps them in order.
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 10, 0));
        // Moves in 5-pixel steps from y 15 up to 10 plus length: a 300 pull sends 60 moves ending
        // at y 310, and any length under 5 sends none.
        for (int y = 5; y <= length; y += 5) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 160, 10 + y, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + length + 10, MotionEvent.ACTION_UP, 160, 10 + length, 0));
        // A second of looper time lets the header settle after the release.
        pass(1000);
    }

    /**
     * Runs the main looper's posted work that falls due within the given time.
     */
    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
