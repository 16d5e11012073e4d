/*
 * Robolectric tests of the Dashboard's start-up: a first start that fetches decks from DeckServer
 * into system.db and shows the opt-in, the no-network dialog when there is neither a server nor
 * decks, and re-downloading a database whose checksum no longer matches. Each test builds its own
 * activity after setUp resets preferences and mounts external storage. Tests start or stop
 * DeckServer themselves. startAndWaitForOptIn waits for the opt-in play button to show, the point
 * by which the decks have been loaded.
 */
package com.quavavo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.quavavo.DeckServer;
import com.quavavo.Waits;
import com.quavavo.db.SystemDB;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.model.AllDecks;
import com.quavavo.utils.FileUtils;
import com.wb.headsup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardStartTest {

    @Before
    public void setUp() {
        Waits.resetPreferences();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Polls through Waits.until. The null check comes first because the opt-in button may not be
     * inflated yet while the splash is loading.
     */
    private Dashboard startAndWaitForOptIn() {
        final Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        Waits.until("the opt-in", () -> dashboard.findViewById(R.id.optout_play_button) != null
                && dashboard.findViewById(R.id.optout_play_button).getVisibility() == View.VISIBLE);
        return dashboard;
    }

    @Test
    public void firstStartLoadsTheServedDecksAndShowsTheOptIn() throws Exception {
        DeckServer.start();
        Dashboard dashboard = startAndWaitForOptIn();

        TextView progress = dashboard.findViewById(R.id.splash_determinate_progress_bar_text);
        // The progress text is also the failure message, so a wrong caption shows in the report.
        assertTrue(progress.getText().toString(), progress.getText().toString().startsWith("Fetching Deck"));

        // Reads the database directly to check the served decks were stored, not only displayed.
        AllDecks decks = new SystemDB().getAllDecks();
        List<String> titles = new ArrayList<>();
        decks.freeDecks.forEach(d -> titles.add(d.getTitle()));
        decks.paidDecks.forEach(d -> titles.add(d.getTitle()));
        assertTrue(titles.toString(), titles.containsAll(List.of("Animals", "Around the World", "Superstars")));

        dashboard.findViewById(R.id.optout_play_button).performClick();
        Waits.until("the splash to leave", () -> !dashboard.isShowingSplash());
        assertTrue(SharedPreferencesHelper.wasGDPRSplashShown());
        String uid = SharedPreferencesHelper.getGDPRUserId();
        // The generated GDPR user id is used both in the query and as the third argument. The wait
        // ends once the backend reports the privacy.terms consent as true.
        Waits.until("the required consents on the backend", () -> DeckServer.ask("GET", "/gdpr/consents?uid=" + uid, uid)
                .optJSONObject("consents").optBoolean("privacy.terms"));
    }

    @Test
    public void noServerAndNoDecksShowsTheNoNetworkDialog() {
        // With the server stopped and preferences reset, no deck can be fetched and none are
        // stored.
        DeckServer.stop();
        Robolectric.buildActivity(Dashboard.class).setup();
        Waits.until("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboardString(R.string.dialog_no_network), shadowMessage(dialog));
    }

    @Test
    public void aTamperedDatabaseIsDownloadedAgain() throws Exception {
        DeckServer.start();
        Dashboard first = startAndWaitForOptIn();
        // The database path and its checksum right after a download are the reference for the rest
        // of the test.
        String path = first.getDatabasePath("system.db").getPath();
        String served = FileUtils.calculateChecksum(path);
        first.finish();

        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // Overwrites the file's last byte with 0x5a. The assertion that follows catches the
            // case where that byte already held 0x5a and nothing changed.
            file.seek(file.length() - 1);
            file.write(0x5a);
        }
        assertFalse(served.equals(FileUtils.calculateChecksum(path)));

        // Starting again must detect the changed checksum and fetch the database anew, giving back
        // the served checksum.
        startAndWaitForOptIn().finish();
        assertEquals(served, FileUtils.calculateChecksum(path));

        // so is a database file that is gone
        new File(path).delete();
        startAndWaitForOptIn();
        assertEquals(served, FileUtils.calculateChecksum(path));
    }

    private static String dashboardString(int id) {
        // Resolved from the application so the string needs no activity.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    private static String shadowMessage(AlertDialog dialog) {
        // Reads the message through Robolectric's dialog shadow.
        return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
    }
}
