/*
 * Drives the dashboard's own-deck cards end to end under Robolectric. It covers picking or
 * shooting a cover picture, editing the description and word list, and playing rounds in GamePlay
 * with tilts from a shadow accelerometer. setUp clears preferences and file roots, mounts storage,
 * adds the accelerometer and a gallery for ACTION_PICK, starts DeckServer and opens the deck list.
 * Time moves only through pass, which idles the main looper for a span, so every click and every
 * answer is followed by one. Results are checked both in the views and through
 * SharedPreferencesHelper.
 */
package com.quavavo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavo.DeckServer;
import com.quavavo.Waits;
import com.quavavo.activities.Dashboard;
import com.quavavo.activities.GamePlay;
import com.quavavo.db.SystemDB;
import com.quavavo.fragments.DashboardFragment;
import com.quavavo.fragments.ScoreCardFragment;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.model.Deck;
import com.quavavo.model.Word;
import com.wb.headsup.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
// a phone's dense screen: the card's word list keeps margins in pixels
@Config(qualifiers = "w320dp-h640dp-xxhdpi")
public class BuildOwnDeckTest {
    /**
     * Asked for together in this order; grantPermissions answers all three.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Dashboard dashboard;
    private DashboardFragment fragment;
    private Sensor accelerometer;
    /**
     * Increased before each sensor event, so timestamps keep rising across a test.
     */
    private long sensorTime;

    @Before
    public void setUp() throws Exception {
        Waits.resetPreferences();
        // Also run first, so any cache an earlier test class left behind is gone before this test.
        forgetFileRoots();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A shadow accelerometer is registered so that GamePlay finds one to listen to.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).addSensor(accelerometer);
        // a gallery app answers the pick intent
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        DeckServer.start();
        dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Set after the dashboard is built and before the deck list is opened.
        SharedPreferencesHelper.setFirstRun(false);
        SharedPreferencesHelper.setVideoPlaybackEnabled(false);
        Waits.toDeckList(dashboard);
        fragment = dashboard.getDashboardFragment();
        // Lets the deck list's pending work run before a test starts.
        pass(1000);
    }

    /** The file provider keeps a test's folders in a static field, for the tests after it too. */
    @After
    public void forgetFileRoots() {
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void aPickedPictureIsStoredAndShownOnTheThumbnailAndTheCard() throws Exception {
        // The first view of the paid-decks section is the own deck.
        RelativeLayout own = deckViews(R.id.dashboard_paid_decks).get(0);
        own.findViewById(R.id.deck_thumbnail_image).performClick();
        // camera and storage are asked for first
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(dashboard).getLastRequestedPermission().requestedPermissions));
        // The permission request also shows up as an activity started for result, with code 101;
        // taking it off leaves the chooser next for answerPicker.
        assertEquals(101, shadowOf(dashboard).getNextStartedActivityForResult().requestCode);
        grantPermissions();
        Uri picture = answerPicker(600, 400);

        assertEquals(picture.toString(), SharedPreferencesHelper.getBuildOwnDeckImage());
        // The thumbnail shows the 600 by 400 picture unscaled.
        assertShows(own.findViewById(R.id.deck_thumbnail_image_custom), 600, 400);
        assertEquals(View.VISIBLE, own.findViewById(R.id.deck_build_own_deck_title).getVisibility());
        // with a picture stored the thumbnail opens the card
        own.findViewById(R.id.deck_thumbnail_image).performClick();
        // Two seconds let the expanded card open.
        pass(2000);
        assertEquals(dashboard.getString(R.string.build_own_deck_title), fragment.dashboardDeckExpandedLayout.getDeck().getTitle());
        assertShows(dashboard.findViewById(R.id.deck_expanded_cover_image_custom), 600, 400);
    }

    @Test
    public void theOwnCardTakesADescriptionAndThreeWordsAndARoundShowsThem() throws Exception {
        openOwnCard();
        // The play button stays disabled while the deck has no words.
        assertTrue(!dashboard.findViewById(R.id.deck_expanded_play_button_custom).isEnabled());
        click(R.id.deck_expanded_customize_button);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.deck_expanded_edit_button).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.deck_expanded_cam_button).getVisibility());
        ((EditText) dashboard.findViewById(R.id.deck_expanded_description_editable)).setText("Our summer words");
        // Done saves the description to preferences and to the read-only description view.
        click(R.id.deck_expanded_done_button_custom);
        assertEquals("Our summer words", SharedPreferencesHelper.getBuildOwnDeckText());
        assertEquals("Our summer words", text(dashboard, R.id.deck_expanded_description));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.deck_expanded_customize_button).getVisibility());

        click(R.id.deck_expanded_customize_button);
        click(R.id.deck_expanded_edit_button);
        addWords("Lighthouse", "Harbour", "Seagull");
        // The count text reads "3" after three words.
        assertEquals("3", text(dashboard, R.id.your_cards_card_count));
        click(R.id.your_cards_pulldown_done);
        click(R.id.deck_expanded_done_button_custom);
        click(R.id.deck_expanded_play_button_custom);

        GamePlay gamePlay = startedRound();
        // Compared as a set, because the order of a round is not asserted here.
        assertEquals(Set.of("Lighthouse", "Harbour", "Seagull"), new LinkedHashSet<>(playWords(gamePlay, 3)));
    }

    @Test
    public void theCheeriosListAddsRemovesAndReordersByDragAndPlaysInListOrder() {
        // The credits card opens the deck stored under CHEERIOS_BUILD_OWN_DECK.
        fragment.getView().findViewById(R.id.dashboard_credits_card).performClick();
        pass(2000);
        assertEquals("Cheerios", fragment.dashboardDeckExpandedLayout.getDeck().getTitle());
        click(R.id.deck_expanded_customize_button);
        addWords("Bowl", "Spoon", "Milk", "Honey");
        ListView list = dashboard.findViewById(R.id.list_view_drag);
        // With Bowl, Spoon, Milk and Honey listed in that order, releasing row 1 half a width
        // sideways removes Spoon; dragging row 2 (Honey) onto row 0 then gives Honey, Bowl, Milk.
        touch(list, 1, 1, list.getWidth() / 2f);
        touch(list, 2, 0, 0);
        assertEquals(List.of("Honey", "Bowl", "Milk"), stored(SystemDB.CHEERIOS_BUILD_OWN_DECK));
        assertEquals("3", text(dashboard, R.id.your_cards_card_count));
        click(R.id.your_cards_pulldown_done);
        click(R.id.deck_expanded_play_button_custom);

        // This deck plays its words exactly in list order.
        assertEquals(List.of("Honey", "Bowl", "Milk"), playWords(startedRound(), 3));
    }

    @Test
    public void theCardsCameraButtonAsksForCameraAndStorageThenTakesANewPicture() throws Exception {
        openOwnCard();
        // openOwnCard granted the permissions, so they are denied again to make the camera button
        // ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        click(R.id.deck_expanded_customize_button);
        click(R.id.deck_expanded_cam_button);
        // The repeated permission request is again code 101.
        assertEquals(101, shadowOf(dashboard).getNextStartedActivityForResult().requestCode);
        grantPermissions();
        // a camera that wrote no picture leaves the card without one
        answerCamera(0, 0);
        // No picture file means the cover stays INVISIBLE.
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.deck_expanded_cover_image_custom).getVisibility());
        click(R.id.deck_expanded_customize_button);
        click(R.id.deck_expanded_cam_button);
        // a picture the camera took turned a quarter shows upright
        answerCamera(500, 300);
        pass(2000);

        // A 500 by 300 picture tagged ROTATE_90 is expected at 300 by 500, with width and height
        // swapped.
        assertShows(dashboard.findViewById(R.id.deck_expanded_cover_image_custom), 300, 500);
        assertShows(deckViews(R.id.dashboard_paid_decks).get(0).findViewById(R.id.deck_thumbnail_image_custom), 300, 500);
        // the card takes taps again: its description can be edited
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.deck_expanded_description_editable).getVisibility());
    }

    @Test
    public void onlyTheCheeriosDeckStopsAtThirtyCards() throws Exception {
        ArrayList<Word> thirty = new ArrayList<>();
        // Thirty words are stored in both decks, so only the limit differs between them.
        for (int i = 0; i < 30; i++) {
            thirty.add(new Word("Card " + i));
        }
        SharedPreferencesHelper.setOwnWordsForDeck(SystemDB.CHEERIOS_BUILD_OWN_DECK, thirty);
        SharedPreferencesHelper.setOwnWordsForDeck(SystemDB.BUILD_OWN_DECK, thirty);
        fragment.getView().findViewById(R.id.dashboard_credits_card).performClick();
        pass(2000);
        click(R.id.deck_expanded_customize_button);
        click(R.id.yourcards_addnewcards_image);
        // The add button refuses with this exact toast and disables the entry.
        assertEquals("You can't have more than 30 cards. Delete one to add more.", ShadowToast.getTextOfLatestToast());
        assertTrue(!dashboard.findViewById(R.id.edit_text).isEnabled());
        click(R.id.your_cards_pulldown_done);
        click(R.id.deck_expanded_back_button);
        pass(1000);

        openOwnCard();
        click(R.id.deck_expanded_customize_button);
        click(R.id.deck_expanded_edit_button);
        addWords("Card 30");
        // The own deck takes a 31st word, so the limit of 30 holds only for the other deck.
        assertEquals(31, stored(SystemDB.BUILD_OWN_DECK).size());
    }

    @Test
    public void anEmptyOwnDeckEndsItsRoundAndRemovedWordsStayOut() {
        // After the preference reset the own deck has no words.
        Deck own = dashboard.getAllDecks().paidDecks.get(0);
        GamePlay.start(dashboard, own);
        GamePlay empty = startedRound();
        // A count of 0 only tilts upright and waits, so the empty round can end by itself.
        playWords(empty, 0);
        pass(2000);
        assertTrue(empty.getSupportFragmentManager().findFragmentById(R.id.game_play_fragment_container) instanceof ScoreCardFragment);

        // words used in an earlier round, all but one taken out of the deck since
        ArrayList<Word> used = new ArrayList<>();
        for (String word : new String[] {"Comet", "Star", "Sun", "Moon", "Planet", "Kite"}) {
            used.add(new Word(word));
        }
        // Six words count as used, but only Kite is still in the deck: the round is expected to
        // hand out Kite three times and none of the removed words.
        SharedPreferencesHelper.setUsedWordsForDeck(SystemDB.BUILD_OWN_DECK, used);
        SharedPreferencesHelper.setOwnWordsForDeck(SystemDB.BUILD_OWN_DECK, new ArrayList<>(List.of(new Word("Kite"))));
        GamePlay.start(dashboard, own);
        assertEquals(List.of("Kite", "Kite", "Kite"), playWords(startedRound(), 3));

        // played past its end, the deck starts a new pass that hands out each word once
        ArrayList<Word> eight = new ArrayList<>();
        for (String word : new String[] {"Comet", "Star", "Sun", "Moon", "Planet", "Kite", "Cloud", "Rain"}) {
            eight.add(new Word(word));
        }
        SharedPreferencesHelper.setUsedWordsForDeck(SystemDB.BUILD_OWN_DECK, new ArrayList<Word>());
        SharedPreferencesHelper.setOwnWordsForDeck(SystemDB.BUILD_OWN_DECK, eight);
        GamePlay.start(dashboard, own);
        List<String> played = playWords(startedRound(), 16);
        // Of 16 words from 8, the last eight (indices 8 to 15) must all differ; the whole sequence
        // is the failure message.
        assertEquals(played.toString(), 8, new LinkedHashSet<>(played.subList(8, 16)).size());
    }

    /** The own deck, bought (as the store's purchase marks it), takes a picture and opens. */
    private void openOwnCard() throws Exception {
        dashboard.getAllDecks().paidDecks.get(0).setPrice("this%heads*up#deck@is_purchased");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        View thumbnail = deckViews(R.id.dashboard_paid_decks).get(0).findViewById(R.id.deck_thumbnail_image);
        thumbnail.performClick();
        // With permissions granted, the first tap goes straight to the chooser; the second tap,
        // once a picture is stored, opens the card.
        answerPicker(300, 200);
        thumbnail.performClick();
        pass(2000);
    }

    private void click(int id) {
        dashboard.findViewById(id).performClick();
        // Every click is followed by a second of looper time.
        pass(1000);
    }

    private void addWords(String... words) {
        for (String word : words) {
            click(R.id.yourcards_addnewcards_image);
            EditText entry = dashboard.findViewById(R.id.edit_text);
            entry.setText(word);
            // IME_ACTION_DONE acts as the keyboard's done key to submit the word.
            entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
            pass(1000);
        }
    }

    /** Presses a row and lets go on another, dx to the side. */
    private static void touch(ListView list, int from, int to, float dx) {
        float x = list.getWidth() / 2f;
        // Child indexes count only visible rows, so the first visible position is subtracted.
        View fromRow = list.getChildAt(from - list.getFirstVisiblePosition());
        View toRow = list.getChildAt(to - list.getFirstVisiblePosition());
        long now = SystemClock.uptimeMillis();
        // Presses at the row's vertical centre in the middle of the list.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, (fromRow.getTop() + fromRow.getBottom()) / 2f, 0));
        // Lets go 300 ms later over the target row, dx to the side: a dx of 0 drags up or down, a
        // nonzero dx slides the row sideways.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x + dx, (toRow.getTop() + toRow.getBottom()) / 2f, 0));
        pass(500);
    }

    private static List<String> stored(int deckId) {
        List<String> words = new ArrayList<>();
        // The texts come back in the order the deck stores them.
        for (Word word : SharedPreferencesHelper.getOwnWordsForDeck(deckId)) {
            words.add(word.getText());
        }
        return words;
    }

    private GamePlay startedRound() {
        // The dashboard must have started GamePlay; its intent then builds the activity, so that
        // the round runs inside this test.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(GamePlay.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GamePlay.class, intent).setup().get();
    }

    /** The words of a round as the player gets them right. */
    private List<String> playWords(GamePlay gamePlay, int count) {
        List<String> words = new ArrayList<>();
        // Upright first, then three seconds for the round to start showing words.
        tilt(9.8f, 0);
        pass(3000);
        for (int i = 0; i < count; i++) {
            words.add(text(gamePlay, R.id.game_play_word));
            // Each word is read, then the phone is tipped face down and back upright, with 1100 ms
            // for the next word to come up.
            tilt(0.5f, -9.8f);
            tilt(9.8f, 0);
            pass(1100);
        }
        return words;
    }

    /** Gravity along the screen's up axis and along the axis out of the screen. */
    private void tilt(float up, float outOfScreen) {
        // Values are x, y and z: nothing sideways, up along y, outOfScreen along z.
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0, up, outOfScreen}).setTimestamp(++sensorTime).build());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The gallery answers the started chooser with a picture the test writes. */
    private Uri answerPicker(int width, int height) throws Exception {
        ShadowActivity.IntentForResult picker = shadowOf(dashboard).getNextStartedActivityForResult();
        // The chooser is started with code 19281, and its wrapped EXTRA_INTENT is the ACTION_PICK.
        assertEquals(19281, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Named by width so that two pictures in one test get separate files; the result's data is
        // the file's URI.
        File file = new File(dashboard.getFilesDir(), "picture" + width + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        shadowOf(dashboard).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        pass(1000);
        return Uri.fromFile(file);
    }

    /** The camera answers the chooser: it saved a picture, tagged as turned 90 degrees, to the temp file, or saved none. */
    private void answerCamera(int width, int height) throws Exception {
        ShadowActivity.IntentForResult picker = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(19281, picker.requestCode);
        // The temp file is deleted first, so a width of 0 leaves no picture at all.
        File temp = new File(dashboard.getExternalCacheDir(), "tempImage");
        temp.delete();
        if (width > 0) {
            // Written as JPEG because ExifInterface saves orientation tags only into JPEG files.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", temp);
            ExifInterface exif = new ExifInterface(temp.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
        }
        // The camera's answer carries no data; the picture is found only through the temp file.
        shadowOf(dashboard).receiveResult(picker.intent, Activity.RESULT_OK, null);
        pass(1000);
    }

    private static void assertShows(ImageView view, int width, int height) {
        assertEquals(View.VISIBLE, view.getVisibility());
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Compared as one "WxH" string, so a failure shows both sizes.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Robolectric does not call back on its own, so the result is delivered directly with
        // three GRANTED entries, one per permission.
        dashboard.onRequestPermissionsResult(101, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    private List<RelativeLayout> deckViews(int section) {
        List<RelativeLayout> views = new ArrayList<>();
        LinearLayout rows = fragment.getView().findViewById(section);
        // Each section holds rows and each row holds deck views, which are flattened in row order.
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                views.add((RelativeLayout) row.getChildAt(i));
            }
        }
        return views;
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private static void pass(long millis) {
        // Moves the looper clock forward and runs every task due within millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
