/*
 * Runs the app end to end under Robolectric with native graphics. It starts the deck server,
 * builds the launcher activity named in the manifest and waits until the splash reaches an
 * outcome. If the opt-in Play button shows, it taps it, closes a first-run intro video and
 * captures the dashboard. Along the way it prints visible texts and splash progress, writes PNG
 * screenshots under target/, and finally lists each deck section's titles with prices.
 */
package com.quavavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavavo.activities.Dashboard;
import com.quavavo.fragments.DashboardFragment;
import com.quavavo.model.AllDecks;
import com.quavavo.model.Deck;
import com.wb.headsup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-in server, launches the manifest's launcher
 * activity, runs it to the Updater's outcome, prints what the screen shows and saves screenshots
 * under target/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DeckServer.start();
        // External storage is reported as mounted, so app code that checks the storage state finds
        // it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity; the cast below requires that
        // it be a Dashboard.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and becoming visible.
        final Dashboard dashboard = (Dashboard) Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("launched " + launcher.getName());

        // A one-element array lets the lambda keep the last printed text, so each distinct
        // progress value prints once.
        final String[] progress = {""};
        // Any of three outcomes ends the wait: an alert dialog exists, the splash is gone, or the
        // Play button is visible.
        Waits.until("the Updater's outcome", () -> {
            TextView text = dashboard.findViewById(R.id.splash_determinate_progress_bar_text);
            if (text != null && !text.getText().toString().equals(progress[0])) {
                progress[0] = text.getText().toString();
                System.out.println("splash: " + progress[0]);
            }
            View play = dashboard.findViewById(R.id.optout_play_button);
            return ShadowAlertDialog.getLatestAlertDialog() != null
                    || !dashboard.isShowingSplash() || (play != null && play.getVisibility() == View.VISIBLE);
        });
        show(dashboard, "target/start-splash.png");

        View play = dashboard.findViewById(R.id.optout_play_button);
        // Without a visible Play button (a dialog or a dashboard already showing), the run goes
        // straight to listing the decks.
        if (play != null && play.getVisibility() == View.VISIBLE) {
            System.out.println("tap Play");
            play.performClick();
            Waits.until("the dashboard", () -> !dashboard.isShowingSplash());
            // the splash fades out over 500 ms; on the first run the intro video opens after 600 ms
            frames(dashboard);
            DashboardFragment fragment = dashboard.getDashboardFragment();
            // A non-null intro-video layout means the first-run video opened; it is closed so the
            // dashboard screenshot shows the deck list.
            if (fragment.dashboardEllenVideoExpandedLayout != null) {
                System.out.println("the intro video plays (first run): tap it to close it");
                fragment.dashboardEllenVideoExpandedLayout.animateExpandedCardToThumbnail();
                frames(dashboard);
            }
            show(dashboard, "target/start-dashboard.png");
            deckList(dashboard, "target/start-dashboard-list.png");
        }
        // The deck lists are read and printed whichever outcome the wait ended on.
        AllDecks decks = dashboard.getAllDecks();
        System.out.println("free decks: " + titles(decks.freeDecks));
        System.out.println("special decks: " + titles(decks.specialDecks));
        System.out.println("new decks: " + titles(decks.newDecks));
        System.out.println("paid decks: " + titles(decks.paidDecks));
        // Reached only if nothing above threw; otherwise the shutdown hook stops the server.
        DeckServer.stop();
    }

    /** Two seconds of the app's time, drawing the screen between (view animations run as it draws). */
    private static void frames(Activity activity) {
        // Uses the window's current size, so the window must already be laid out; createBitmap
        // rejects a zero width or height.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Twenty rounds of drawing and then advancing the looper clock 100 ms make the two
        // seconds.
        for (int i = 0; i < 20; i++) {
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The whole deck list, as long as it scrolls, in one picture. */
    private static void deckList(Activity activity, String file) throws Exception {
        // The scroll view's first child holds the whole list, so its full height, not the visible
        // part, sets the picture size.
        View list = ((ViewGroup) activity.findViewById(R.id.dashboard_fragment_scrollview)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The parent layout's background color is painted first so the list has the screen's
        // backdrop; the cast requires that background to be a ColorDrawable.
        canvas.drawColor(((ColorDrawable) activity.findViewById(R.id.dashboard_fragment_parent_layout).getBackground()).getColor());
        list.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file);
    }

    private static String titles(List<Deck> decks) {
        StringBuilder text = new StringBuilder();
        for (Deck deck : decks) {
            // A separator goes only before entries after the first; example: decks A with a null
            // price and B priced 0.99 give "A, B (0.99)".
            text.append(text.length() == 0 ? "" : ", ").append(deck.getTitle())
                    .append(deck.getPrice() == null ? "" : " (" + deck.getPrice() + ")");
        }
        return text.toString();
    }

    private static void show(Activity activity, String file) throws Exception {
        System.out.println("---- screen ----");
        print(activity.getWindow().getDecorView());
        // The latest alert dialog may already be dismissed, so its message prints only while it is
        // showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + Shadows.shadowOf(dialog).getMessage());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file);
    }

    /**
     * Walks the tree depth first, skipping an invisible or gone view together with its whole
     * subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels print; a TextView with empty text prints
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
