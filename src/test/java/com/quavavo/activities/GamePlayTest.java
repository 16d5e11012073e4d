/*
 * Robolectric tests of GamePlay rounds, driven by accelerometer events sent through the
 * SensorManager shadow. A deck comes either from DeckServer through a started Dashboard
 * (servedDeck) or from words saved in preferences (ownDeck). Either way, the launching activity is
 * kept in from so start can capture the GamePlay intent. Helpers tilt the device, advance the main
 * looper and read views. Tests then check the score card class chosen for the deck title, the
 * counts and colours, and the video, subtitle and share flow.
 */
package com.quavavo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.quavavo.DeckServer;
import com.quavavo.Waits;
import com.quavavo.db.SystemDB;
import com.quavavo.fragments.CarnivalScoreCard;
import com.quavavo.fragments.CheeriosScoreCardFragment;
import com.quavavo.fragments.ChineseNewYearScoreCard;
import com.quavavo.fragments.CrocsScoreCard;
import com.quavavo.fragments.GamePlayFragment;
import com.quavavo.fragments.PeanutsMovieScoreCard;
import com.quavavo.fragments.ScoreCardFragment;
import com.quavavo.fragments.ScoreCardFragmentPotter;
import com.quavavo.fragments.ScoreCardFragmentStarWars;
import com.quavavo.fragments.WatchVideoFragment;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.model.Deck;
import com.quavavo.model.Word;
import com.quavavo.utils.Common;
import com.quavavo.utils.DisplayArea;
import com.swrve.sdk.SwrveSDK;
import com.wb.headsup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    /**
     * The activity that launches GamePlay: the Dashboard when servedDeck ran, otherwise a bare
     * Activity created by ownDeck.
     */
    private Activity from;
    /**
     * A shadow accelerometer added in setUp, to which every tilt event is sent.
     */
    private Sensor accelerometer;
    /**
     * Incremented before each event, so timestamps strictly increase: 1, 2, 3 and so on.
     */
    private long sensorTime;

    @Before
    public void setUp() {
        Waits.resetPreferences();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Without this sensor the sensor manager would have no accelerometer to hand out.
        shadowOf(sensorManager()).addSensor(accelerometer);
        // Events are static and collect across tests, so they are cleared before each one.
        SwrveSDK.events.clear();
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** A deck of the stand-in server, with the words table the dashboard downloads. */
    private Deck servedDeck(String title) throws Exception {
        DeckServer.start();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        from = dashboard;
        Waits.until("the decks", () -> dashboard.findViewById(R.id.optout_play_button) != null
                && dashboard.findViewById(R.id.optout_play_button).getVisibility() == View.VISIBLE);
        // Only free decks are searched, so a paid title ends in the AssertionError below.
        for (Deck deck : new SystemDB().getAllDecks().freeDecks) {
            if (deck.getTitle().equals(title)) {
                return deck;
            }
        }
        throw new AssertionError("no deck " + title);
    }

    /** A deck whose words the player wrote (kept in the preferences), under the given title. */
    private Deck ownDeck(String title, String... words) {
        // Only when no Dashboard has run does a bare Activity become the launcher, and DisplayArea
        // is then filled from that activity's screen size.
        if (from == null) {
            from = Robolectric.buildActivity(Activity.class).setup().get();
            DisplayArea.setDisplayWidth(Common.getScreenWidth(from));
            DisplayArea.setDisplayHeight(Common.getScreenHeight(from));
        }
        ArrayList<Word> own = new ArrayList<>();
        for (String word : words) {
            own.add(new Word(word));
        }
        // Every own deck uses the same BUILD_OWN_DECK id, so each call replaces the words of the
        // last. Only the title differs, and it is what selects the score card.
        SharedPreferencesHelper.setOwnWordsForDeck(SystemDB.BUILD_OWN_DECK, own);
        Deck deck = new Deck();
        deck.setId(SystemDB.BUILD_OWN_DECK);
        deck.setTitle(title);
        deck.setFrontImageLocal(R.drawable.buildyourown);
        return deck;
    }

    private GamePlay start(Deck deck) {
        // The launch goes through from, and the recorded intent is then used to build the GamePlay
        // activity.
        GamePlay.start(from, deck);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(GamePlay.class, intent).setup().get();
    }

    /** Gravity along the screen's up axis and along the axis out of the screen. */
    private void tilt(float up, float outOfScreen) {
        // Values are {x, y, z}, with y along the screen's up axis and z out of the screen.
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0, up, outOfScreen}).setTimestamp(++sensorTime).build());
    }

    private void upright() {
        tilt(9.8f, 0);
    }

    private String firstWord(GamePlay gamePlay) {
        upright();
        // Three seconds let the first word replace the place-on-forehead prompt.
        idle(3000);
        return text(gamePlay, R.id.game_play_word);
    }

    /** Screen to the floor (correct) or to the ceiling (pass), back upright, the next word. */
    private void correct() {
        // Negative z (screen to the floor) counts as correct and positive z (screen to the
        // ceiling) as a pass. Coming back upright and waiting 1.1 s brings the next word.
        tilt(0.5f, -9.8f);
        upright();
        idle(1100);
    }

    private void pass() {
        tilt(0.5f, 9.8f);
        upright();
        idle(1100);
    }

    /** The round's minute and the moment TIME'S UP shows. */
    private static void timeRunsOut() {
        // 62 seconds covers the one-minute round plus the TIME'S UP display.
        idle(62000);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment shown(GamePlay gamePlay) {
        return gamePlay.getSupportFragmentManager().findFragmentById(R.id.game_play_fragment_container);
    }

    @Test
    public void aRoundOfTiltsEndsOnTheScoreCardWithTheCorrectCount() throws Exception {
        GamePlay gamePlay = start(servedDeck("Animals"));
        // Before any tilt the word view shows the prompt, not a word.
        assertEquals(gamePlay.getString(R.string.game_place_on_forehead), text(gamePlay, R.id.game_play_word));
        // an interrupted permission request (empty answers) changes nothing
        gamePlay.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertTrue(SharedPreferencesHelper.isVideoPlaybackEnabled());
        String first = firstWord(gamePlay);
        correct();
        correct();
        pass();
        correct();
        timeRunsOut();
        Waits.until("the score card", () -> shown(gamePlay) instanceof ScoreCardFragment);
        // Three corrects and one pass give "3", so the pass adds nothing.
        Waits.until("the count", () -> text(gamePlay, R.id.scorecard_correct_count).equals("3"));
        assertEquals(3, gamePlay.getCorrectCount());
        // The words list starts with the first word played, followed by ", ".
        assertTrue(gamePlay.getWordsListString(), gamePlay.getWordsListString().startsWith(first + ", "));
        // video is on but there is no front camera: nothing was recorded
        gamePlay.findViewById(R.id.scorecard_watch_video_button).performClick();
        assertEquals("Video feature requires a front-facing camera.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aRecordedRoundPlaysWithSubtitlesThenIsSavedAndShared() throws Exception {
        // a front camera, its 480p profile and the permissions
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(30, 1, 2, 2, 1000000, 30, 720, 480, 2, 64000, 44100, 1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The words hold line breaks so the subtitle check below sees how a break is written.
        GamePlay gamePlay = start(ownDeck("Our Words", "Light\nhouse", "Har\nbour"));
        SurfaceView preview = gamePlay.findViewById(R.id.game_play_camera_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The fake surface holder does not call its callbacks by itself, so surfaceCreated is sent
        // to each to let the preview start.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        String first = firstWord(gamePlay);
        // the recorder stand-in writes nothing: the test puts the recording in place
        File video = new File(Common.getDefaultVideoPath());
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        idle(2000);
        correct();
        timeRunsOut();
        Waits.until("the video screen", () -> shown(gamePlay) instanceof WatchVideoFragment);

        VideoView videoView = gamePlay.findViewById(R.id.watch_video_view);
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        // Registers a 5000 ms duration for that path, so prepare() on a MediaPlayer with it
        // succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // The prepared callback starts the word and result overlays over the video.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        Waits.until("the word over the video", () -> text(gamePlay, R.id.video_overlay_top_text).equals(first));
        Waits.until("CORRECT! over the video", () -> text(gamePlay, R.id.video_overlay_middle_text).equals("CORRECT!"));

        gamePlay.findViewById(R.id.watch_video_save_or_share_button).performClick();
        Intent intent = shadowOf(gamePlay).getNextStartedActivity();
        ShareOptions shareOptions = Robolectric.buildActivity(ShareOptions.class, intent).setup().get();
        shareOptions.findViewById(R.id.share_options_save_button).performClick();
        Waits.until("the saved dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        File[] saved = new File(Common.getVideosLocation()).listFiles();
        // Sorted by path so the .mp4 comes first and the subtitle file second.
        Arrays.sort(saved);
        assertEquals(2, saved.length);
        assertTrue(saved[0].getName().endsWith(".mp4"));
        assertTrue(Arrays.equals(new byte[] {1, 2, 3}, Files.readAllBytes(saved[0].toPath())));
        String subtitles = new String(Files.readAllBytes(saved[1].toPath()), StandardCharsets.UTF_8);
        // each event takes the one style the header defines; a line break stays inside its event
        assertTrue(subtitles, subtitles.contains("\nStyle: Georgia,"));
        // Each "\n" in a word becomes the two characters "\N": "Light\nhouse" is written as
        // "Light\Nhouse" inside one event.
        assertTrue(subtitles, subtitles.contains(",Georgia,NTP,0000,0000,0250,!Effect," + first.replace("\n", "\\N") + "\n"));
        assertTrue(subtitles, subtitles.contains(",0125,!Effect,CORRECT!\n"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(saved[0].getPath()));

        shareOptions.findViewById(R.id.share_options_share_button).performClick();
        // The share button starts a chooser, and the ACTION_SEND intent sits inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(shareOptions).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + video.getName()));

        // a recording that can't be copied is not reported as saved
        video.delete();
        AlertDialog savedDialog = ShadowAlertDialog.getLatestAlertDialog();
        shareOptions.findViewById(R.id.share_options_save_button).performClick();
        // Waits for a dialog other than the first saved dialog.
        Waits.until("the second dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != savedDialog);
        assertEquals("Video could not be saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aPassIsNotCountedAndTheWordLeftWhenTimeRanOutIsMarked() {
        // Video off, so no camera or recording is involved.
        SharedPreferencesHelper.setVideoPlaybackEnabled(false);
        // This title selects ScoreCardFragmentPotter.
        GamePlay gamePlay = start(ownDeck(RuntimeEnvironment.getApplication().getString(R.string.potter_deck_title), "Owl", "Wand", "Broom"));
        String passed = firstWord(gamePlay);
        pass();
        String scored = text(gamePlay, R.id.game_play_word);
        correct();
        String left = text(gamePlay, R.id.game_play_word);
        timeRunsOut();
        Waits.until("the score card", () -> shown(gamePlay) instanceof ScoreCardFragmentPotter);
        ListView list = gamePlay.findViewById(R.id.scorecard_words_list);
        // Row 0 is a spacer (checked below), rows 1 to 3 hold the three words, and the count is 5.
        Waits.until("the words", () -> list.getAdapter().getCount() == 5);
        assertEquals("1", text(gamePlay, R.id.scorecard_correct_count));

        // Row colours: the pass colour for the passed word, white for the correct one, and the
        // last-answer colour for the word still showing when time ran out.
        int[] colours = {R.color.pass_color, android.R.color.white, R.color.last_answer_color_potter};
        String[] words = {passed, scored, left};
        for (int row = 1; row <= 3; row++) {
            TextView item = (TextView) list.getAdapter().getView(row, null, list);
            assertEquals(words[row - 1], item.getText().toString());
            // The expected word is also the failure message, so a wrong row names itself.
            assertEquals(words[row - 1], gamePlay.getResources().getColor(colours[row - 1]), item.getCurrentTextColor());
        }
        View top = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, top.findViewById(R.id.scorecard_list_space_item_space_top).getVisibility());

        gamePlay.findViewById(R.id.scorecard_play_again_button).performClick();
        idle(1000);
        assertTrue(shown(gamePlay) instanceof GamePlayFragment);
        assertEquals(gamePlay.getString(R.string.game_place_on_forehead), text(gamePlay, R.id.game_play_word));
        // the deck starts over with the words of the last round, which come back unanswered
        String again = firstWord(gamePlay);
        timeRunsOut();
        Waits.until("the second card", () -> shown(gamePlay) instanceof ScoreCardFragmentPotter
                && ((ListView) gamePlay.findViewById(R.id.scorecard_words_list)).getAdapter().getCount() == 3);
        ListView second = gamePlay.findViewById(R.id.scorecard_words_list);
        assertEquals("0", text(gamePlay, R.id.scorecard_correct_count));
        TextView item = (TextView) second.getAdapter().getView(1, null, second);
        assertEquals(again, item.getText().toString());
        assertEquals(gamePlay.getResources().getColor(R.color.last_answer_color_potter), item.getCurrentTextColor());
    }

    @Test
    public void eachServedDeckPlaysFromItsCardAndEndsOnItsOwnScoreCard() throws Exception {
        // Each served title paired with the score card class its round must end on.
        Object[][] cards = {
                {"The Peanuts Movie", PeanutsMovieScoreCard.class},
                {"Carnival", CarnivalScoreCard.class},
                {"Star Wars", ScoreCardFragmentStarWars.class},
                {"Crocs", CrocsScoreCard.class},
                {"Chinese New Year", ChineseNewYearScoreCard.class},
                {"TGIF", ScoreCardFragment.class},
                {"Harry Potter", ScoreCardFragmentPotter.class},
        };
        DeckServer.start();
        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class).setup();
        Dashboard dashboard = controller.get();
        SharedPreferencesHelper.setFirstRun(false);
        Waits.toDeckList(dashboard);
        idle(1000);
        for (Object[] card : cards) {
            String title = (String) card[0];
            // the paid ones are bought (the store stand-in answers unpaid)
            ArrayList<Deck> decks = new ArrayList<>(dashboard.getAllDecks().freeDecks);
            decks.addAll(dashboard.getAllDecks().paidDecks);
            decks.stream().filter(d -> d.getTitle().equals(title) && d.getPrice() != null)
                    .forEach(d -> d.setPrice(Dashboard.PURCHASED_PRICE));
            Waits.deckView(dashboard, title).findViewById(R.id.deck_thumbnail_image).performClick();
            idle(2000);
            assertEquals(title, dashboard.getDashboardFragment().dashboardDeckExpandedLayout.getDeck().getTitle());
            dashboard.findViewById(R.id.deck_expanded_play_button).performClick();
            GamePlay gamePlay = Robolectric.buildActivity(GamePlay.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
            firstWord(gamePlay);
            correct();
            timeRunsOut();
            // The exact class is compared, so a subclass does not match.
            Waits.until(title + "'s score card", () -> shown(gamePlay) != null && shown(gamePlay).getClass() == card[1]);
            Waits.until(title + "'s count", () -> text(gamePlay, R.id.scorecard_correct_count).equals("1"));
            // Cycling the dashboard through pause, stop, restart, start and resume brings it back
            // in front, and two seconds of looper time settle it before the next title.
            controller.pause().stop().restart().start().resume();
            idle(2000);
        }
        // the Cheerios deck is built in, not served
        GamePlay cheerios = start(ownDeck(dashboard.getString(R.string.cheerios_deck_title), "Kite"));
        // An empty word list is enough to pick the card class from the deck title.
        cheerios.showScoreCard(new ArrayList<Word>(), true);
        Waits.until("the Cheerios score card", () -> shown(cheerios) instanceof CheeriosScoreCardFragment);
    }

    @Test
    public void aScoreCardCountsTheWordsShownWhilePausedAndShowsNoMoreOnceLeft() throws Exception {
        SharedPreferencesHelper.setVideoPlaybackEnabled(false);
        ArrayList<Word> played = new ArrayList<>();
        for (String word : new String[] {"Droid", "Ship", "Moon"}) {
            // Three words, all marked correct, so a full reveal reads "3".
            played.add(new Word(word, Word.RESULT_CORRECT));
        }
        Deck deck = ownDeck(RuntimeEnvironment.getApplication().getString(R.string.star_wars_deck_title), "Droid");
        // Built here through its own controller so the test can pause and resume the GamePlay
        // activity.
        GamePlay.start(from, deck);
        ActivityController<GamePlay> controller = Robolectric.buildActivity(GamePlay.class, shadowOf(from).getNextStartedActivity()).setup();
        GamePlay starWars = controller.get();
        starWars.showScoreCard(new ArrayList<>(played), false);
        idle(100);
        assertTrue(shown(starWars) instanceof ScoreCardFragmentStarWars);
        // the reveal thread sleeps in real time, one word every 700 ms
        controller.pause();
        // 3500 ms of real time covers five 700 ms steps, enough for all three words to be revealed
        // while the activity is paused.
        Thread.sleep(3500);
        idle(100);
        controller.resume();
        Waits.until("the count", () -> text(starWars, R.id.scorecard_correct_count).equals("3"));

        GamePlay cheerios = start(ownDeck(RuntimeEnvironment.getApplication().getString(R.string.cheerios_deck_title), "Kite"));
        cheerios.showScoreCard(new ArrayList<>(played), false);
        idle(100);
        // Play again is pressed while the reveal is still running.
        cheerios.findViewById(R.id.scorecard_play_again_button).performClick();
        idle(100);
        Thread.sleep(3500);
        idle(100);
        // After the reveal thread's time has passed, the game fragment is still the one shown.
        assertTrue(shown(cheerios) instanceof GamePlayFragment);
    }

    @Test
    public void backMidRoundEndsItEarlyAndLeavesWithoutAScoreCard() {
        // Consent is granted so the round's events are recorded in SwrveSDK.events.
        SharedPreferencesHelper.setGDPRConsentGranted(true);
        GamePlay gamePlay = start(ownDeck("Our Words", "Moon", "Star"));
        firstWord(gamePlay);
        correct();
        // Back mid-round ends the round early.
        gamePlay.onBackPressed();
        // Letting the minute pass shows that no normal round end fires afterwards.
        timeRunsOut();
        assertTrue(gamePlay.isFinishing());
        assertTrue(SwrveSDK.events.toString(), SwrveSDK.events.contains("free.Our Words.round_end_early"));
        assertFalse(SwrveSDK.events.toString(), SwrveSDK.events.contains("free.Our Words.round_end"));
        // The game unregisters its accelerometer listeners when it leaves.
        assertTrue(shadowOf(sensorManager()).getListeners().isEmpty());
        assertFalse(shown(gamePlay) instanceof ScoreCardFragment);
    }
}
