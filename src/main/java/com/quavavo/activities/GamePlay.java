/*
 * Hosts one game round for a deck passed in through the start intent, and swaps the game, score
 * and video cards inside a single fragment container. start maps the deck title to a deck-type
 * code, and onCreate reads the deck and that code back, shows the deck cover, slides it away and
 * builds the sound pool. The game fragment is added in onResume and removed in onPause, then added
 * again on the next resume; showScoreCard and showWatchVideoCard replace it when a round ends.
 * Fragments reach the shared round state through the public getters, setters and sound methods,
 * which rely on onCreate having run first.
 */
package com.quavavo.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
import com.quavavo.helpers.ImageDownloader;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.model.Deck;
import com.quavavo.model.SubtitleEntry;
import com.quavavo.model.Word;
import com.quavavo.utils.DisplayArea;
import com.quavavo.utils.Log;
import com.quavavo.utils.StarWarSoundManager;
import com.swrve.sdk.SwrveSDK;
import com.wb.headsup.R;

import java.util.ArrayList;

public class GamePlay extends FragmentActivity {

    /**
     * start picks one of these deck-type codes from the deck title. The code then selects the
     * score card, the Star Wars sound manager, the Cheerios cover slide and muting of low-volume
     * sounds. The values are not consecutive, so code must refer to the constants and not to their
     * order.
     */
    public static final int DECK_TYPE_NORMAL = 0;
    public static final int DECK_TYPE_PEANUTS_MOVIE = 4;
    public static final int DECK_TYPE_CARNIVAL = 5;
    public static final int DECK_TYPE_STAR_WARS = 6;
    public static final int DECK_TYPE_CROCS = 7;
    public static final int DECK_TYPE_HARRY_POTTER = 13;
    public static final int DECK_TYPE_CHINESE_NEW_YEAR = 8;
    public static final int DECK_TYPE_CHEERIOS = 9;
    public static final int DECK_TYPE_BUILDOWN = 10;
    public static final int DECK_TYPE_MYSTERY = 11;
    public static final int DECK_TYPE_SUMMERTIME = 12;
    public static final int DECK_TYPE_TGIF = 14;
    
    /**
     * start and onCreate both use these intent extra keys; when the type key is absent, onCreate
     * falls back to DECK_TYPE_NORMAL.
     */
    private static final String EXTRA_DECK = "extra_deck_id";
    private static final String EXTRA_DECK_TYPE = "extra_deck_type";

    private StarWarSoundManager starWarSoundManager;

    private Deck deck;
    private String wordsListString;
    private int correctCount;

    private ArrayList<SubtitleEntry> subtitles = new ArrayList<SubtitleEntry>();
    private ImageView deckCover;
    private FrameLayout parentLayout;
    private Display display;
    private GamePlayFragment gamePlayFragment;
    private int deckType;

    /**
     * soundPool is created in setupSoundEffects. volume is the music stream level as a fraction
     * from 0 to 1, and playSound uses it.
     */
    private SoundPool soundPool;
    private AudioManager audioManager;
    private float actualVolume;
    private float maxVolume;
    private float volume;
    /**
     * isShowingGamePlayFragment records whether the container holds the game card. The second flag
     * makes onResume add a new game fragment on the first resume and after each onPause that
     * removed one.
     */
    private boolean isShowingGamePlayFragment = true;
    private boolean shouldAddGamePLayFragmentInOnResume = true;
    /**
     * Written by other classes. With a normal finish, it sends normal and Harry Potter decks to
     * the watch-video card instead of the score card.
     */
    public boolean hasRecordedProperly;
    /**
     * Set when the permission handled under request code 101 is denied.
     */
    public boolean deniedPermissions = false;

    public static void start(Activity activity, Deck deck) {

        // Each title is compared for exact equality with a localized string resource, and the
        // first match wins; any other title stays DECK_TYPE_NORMAL. For example, a deck titled
        // with R.string.crocs_deck_title gets code 7.
        int deckType = DECK_TYPE_NORMAL;
        if(deck.getTitle().equals(activity.getString(R.string.peanuts_movie_deck_title)))
            deckType = DECK_TYPE_PEANUTS_MOVIE;
        else if (deck.getTitle().equals(activity.getString(R.string.carnival_title)))
            deckType = DECK_TYPE_CARNIVAL;
        else if (deck.getTitle().equals(activity.getString(R.string.star_wars_deck_title)))
            deckType = DECK_TYPE_STAR_WARS;
        else if (deck.getTitle().equals(activity.getString(R.string.cheerios_deck_title)))
            deckType = DECK_TYPE_CHEERIOS;
        else if (deck.getTitle().equals(activity.getString(R.string.build_own_deck_title)))
            deckType = DECK_TYPE_BUILDOWN;
        else if (deck.getTitle().equals(activity.getString(R.string.crocs_deck_title)))
            deckType = DECK_TYPE_CROCS;
        else if (deck.getTitle().equals(activity.getString(R.string.summertime_deck_title)))
            deckType = DECK_TYPE_SUMMERTIME;
        else if (deck.getTitle().equals(activity.getString(R.string.tgif_deck_title)))
            deckType = DECK_TYPE_TGIF;
        else if (deck.getTitle().equals(activity.getString(R.string.potter_deck_title)))
            deckType = DECK_TYPE_HARRY_POTTER;
        else if (deck.getTitle().equals(activity.getString(R.string.chinese_new_year_deck_title)))
            deckType = DECK_TYPE_CHINESE_NEW_YEAR;

        final Intent intent = new Intent(activity, GamePlay.class);
        // The deck travels as a Parcelable extra, and onCreate reads it back with
        // getParcelableExtra.
        intent.putExtra(EXTRA_DECK, deck);
        intent.putExtra(EXTRA_DECK_TYPE, deckType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_play);

        SwrveSDK.onCreate(this);
        
        deck = getIntent().getParcelableExtra(EXTRA_DECK);
        deckType = getIntent().getIntExtra(EXTRA_DECK_TYPE, DECK_TYPE_NORMAL);

        // keep the screen on while playing
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        display = getWindowManager().getDefaultDisplay();
        parentLayout = (FrameLayout) findViewById(R.id.game_play_fragment_container);

        deckCover = (ImageView) findViewById(R.id.deck_cover);
        // A local image id of -1 means the deck has no bundled drawable, so the cover is loaded
        // from getFrontImage instead.
        if (deck.getFrontImageLocal() != -1){
            deckCover.setImageResource(deck.getFrontImageLocal());
        }else{
            ImageDownloader.setBackground(deckCover, deck.getFrontImage());
        }

        
        // The manager exists only for Star Wars decks, so getStarWarSoundManager returns null for
        // every other deck.
        if(deckType == DECK_TYPE_STAR_WARS)
        	starWarSoundManager = new StarWarSoundManager(this);
        
        // This must run in onCreate, because onPause, onDestroy and the sound methods all use
        // soundPool without checking it for null.
        setupSoundEffects();

        // Cheerios and build-own decks let the cover slide off over 200 ms. Every other deck moves
        // it off at once with a duration of 0.
        if(deckType == DECK_TYPE_CHEERIOS || deckType == DECK_TYPE_BUILDOWN) {
            slideDeckCoverOut(200);
            Log.d("CHEERIOS Show " + deck.getFrontImageLocal());
        }
        else {
            slideDeckCoverOutInstantly();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SwrveSDK.onResume(this);

        if (shouldAddGamePLayFragmentInOnResume) {
            gamePlayFragment = GamePlayFragment.instantiate();
            // Only this add gives the fragment a tag; showGamePlayCard replaces the container
            // without one.
            getSupportFragmentManager().beginTransaction().add(R.id.game_play_fragment_container, gamePlayFragment, "game play fragment").commit();
            isShowingGamePlayFragment = true;
            shouldAddGamePLayFragmentInOnResume = false;
        }
    }

    @Override
    protected void onPause() {
    	super.onPause();
        SwrveSDK.onPause();
        // autoPause pauses every stream the pool is playing.
        soundPool.autoPause();
        // The isRemoving check keeps a fragment that is already leaving from being removed twice.
        // After removal, the flag makes onResume add a new fragment instance instead of
        // reattaching this one.
        if (isShowingGamePlayFragment && gamePlayFragment != null && !gamePlayFragment.isRemoving()) {

            // pause and remove the game play fragment
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(gamePlayFragment);
            fragmentTransaction.commit();
            isShowingGamePlayFragment = false;
            shouldAddGamePLayFragmentInOnResume = true;
        }
    }

    
    @Override
    public void onBackPressed() {
        // Lets the running round wrap up before the default back handling runs.
        if (gamePlayFragment != null) {
            gamePlayFragment.wrapUpWhileFinish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SwrveSDK.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SwrveSDK.onNewIntent(intent);
    }

    public void showGamePlayCard() {
        Log.d("showGamePlayCard ");
        isShowingGamePlayFragment = true;
        // This becomes the fragment that onPause, onBackPressed and the permission handler act on.
        // replace drops whatever card is shown, and a plain commit needs the activity state not
        // yet saved.
        gamePlayFragment = GamePlayFragment.instantiate();
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.game_play_fragment_container, gamePlayFragment);
        fragmentTransaction.commit();
    }

    /**
     * Peanuts, Carnival, Star Wars, Crocs, Chinese New Year and Cheerios decks always get their
     * own score card. Harry Potter and every other type get WatchVideoFragment only when the game
     * finished normally and hasRecordedProperly is true; otherwise they get their score card.
     * Example: a Potter deck that finished normally with hasRecordedProperly false gets
     * ScoreCardFragmentPotter.
     */
    public void showScoreCard(ArrayList<Word> correctWords, boolean isGameFinishedNormally) {
        isShowingGamePlayFragment = false;
        final Fragment fragment;
        final WatchVideoFragment watchVideoFragment;
                if (deckType == DECK_TYPE_PEANUTS_MOVIE) {
                    fragment = PeanutsMovieScoreCard.instantiate(correctWords, isGameFinishedNormally);
                    watchVideoFragment = null;
                } else if (deckType == DECK_TYPE_CARNIVAL) {
                    fragment = CarnivalScoreCard.instantiate(correctWords, isGameFinishedNormally);
                    watchVideoFragment = null;
                } else if (deckType == DECK_TYPE_STAR_WARS) {
                    fragment = ScoreCardFragmentStarWars.instantiate(correctWords, isGameFinishedNormally);
                    watchVideoFragment = null;
                } else if (deckType == DECK_TYPE_HARRY_POTTER) {
                    if (isGameFinishedNormally && hasRecordedProperly) {
                        watchVideoFragment = WatchVideoFragment.instantiate(correctWords);
                        fragment = null;
                    } else {
                        fragment = ScoreCardFragmentPotter.instantiate(correctWords, isGameFinishedNormally);
                        watchVideoFragment = null;
                    }
                } else if (deckType == DECK_TYPE_CROCS) {
                    fragment = CrocsScoreCard.instantiate(correctWords, isGameFinishedNormally);
                    watchVideoFragment = null;
                } else if (deckType == DECK_TYPE_CHINESE_NEW_YEAR) {
                    fragment = ChineseNewYearScoreCard.instantiate(correctWords, isGameFinishedNormally);
                    watchVideoFragment = null;
                } else if (deckType == DECK_TYPE_CHEERIOS) {
                    fragment = CheeriosScoreCardFragment.instantiate(correctWords,isGameFinishedNormally);
                    watchVideoFragment = null;
                } else {
                    if (isGameFinishedNormally && hasRecordedProperly) {
                        watchVideoFragment = WatchVideoFragment.instantiate(correctWords);
                        fragment = null;
                    } else {
                        fragment = ScoreCardFragment.instantiate(correctWords, isGameFinishedNormally);
                        watchVideoFragment = null;
                    }
                }
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The new card slides in while the old one slides out.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
        if (watchVideoFragment != null) {
            fragmentTransaction.replace(R.id.game_play_fragment_container, watchVideoFragment);
        } else {
            fragmentTransaction.replace(R.id.game_play_fragment_container, fragment);
        }
        
        // commitAllowingStateLoss lets the switch go through even if the activity state is already
        // saved, instead of throwing; the card change may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

        // Clearing the reference stops onPause, onBackPressed and the permission handler from
        // acting on the replaced game fragment.
        gamePlayFragment = null;
    }

    public void showWatchVideoCard(ArrayList<Word> correctWords) {
        isShowingGamePlayFragment = false;
        final WatchVideoFragment watchVideoFragment = WatchVideoFragment.instantiate(correctWords);

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Unlike showScoreCard, the video card enters with the instant slide-in animation and is
        // committed with a plain commit.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_instantly, R.anim.slide_out);
        fragmentTransaction.replace(R.id.game_play_fragment_container, watchVideoFragment);
        fragmentTransaction.commit();

        gamePlayFragment = null;
    }

    public void slideDeckCoverOutInstantly() {
        slideDeckCoverOut(0);
    }

    private void slideDeckCoverOut(int duration) {
        // The "Y" property sets the view's top edge, so a target of the display height puts the
        // cover just below the visible screen. A duration of 0 lands it there on the first frame.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(deckCover, "Y", DisplayArea.getDisplayHeight()).setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator(1.0f));
        animator.start();
    }

    public void slideDeckCoverInLess(int amount) {
        // amount is an absolute Y position, not an offset: 300 moves the cover's top edge to 300
        // pixels from the top over 850 ms.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(deckCover, "Y", amount).setDuration(850);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    private void setupSoundEffects() {
        // Sets the type of the sound stream whose volume is changed by the hardware volume controls.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Up to 10 streams can play at once on the music stream, with source quality 0.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For example, a stream level of 9 out of a maximum of 15 gives 0.6. The level is read
        // only here, so later volume-key changes do not update this value.
        volume = actualVolume / maxVolume;
    }

    public int registerSoundEffect(int rawResourceId) {
        // Returns the sample id at once, but the sample can only be heard after loading completes,
        // at priority 1.
        return soundPool.load(this, rawResourceId, 1);
    }

    public int registerSoundEffectAndPlay(int rawResourceId) {
        final int soundId = soundPool.load(this, rawResourceId, 1);
        // The pool holds a single load listener, so this call replaces any earlier one. The
        // listener ignores other samples that finish loading and clears itself once its own sample
        // has played.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (sampleId == soundId) {
                    // Plays at the normal volume, since lowVolume is false.
                    playSound(soundId, false);
                    soundPool.setOnLoadCompleteListener(null);
                }
            }
        });
        return soundId;
    }

    public void unregisterSoundEffect(int soundId) {
        soundPool.unload(soundId);
    }

    public void playSound(int soundId, boolean lowVolume) {
        float volume = this.volume;
        // lowVolume mutes the sound only for Cheerios decks; every other deck plays at the stored
        // level.
        if(lowVolume){
        	if(deckType == DECK_TYPE_CHEERIOS){
        		Log.d("Cheerios Volume Low");
        		volume = 0;
        	}
        }

        // Both channels use the same volume, at priority 1, with loop 0 so it plays once, and at
        // rate 1f, which is normal speed.
        soundPool.play(soundId, volume, volume, 1, 0, 1f);
    }

    @Override
    public Display getDisplay() {
        return display;
    }

    /**
     * Returns the list object itself, so every caller shares the same entries.
     */
    public ArrayList<SubtitleEntry> getSubtitles() {
        return subtitles;
    }

    public Deck getDeck() {
        return deck;
    }

	public int getDeckType() {
		return deckType;
	}

	public String getWordsListString() {
		return wordsListString;
	}

	/**
	 * Written and read by other classes through this activity; nothing here uses the stored
	 * string.
	 */
	public void setWordsListString(String wordsListString) {
		this.wordsListString = wordsListString;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	/**
	 * Like the words list, the count is stored here only for other classes to read back.
	 */
	public void setCorrectCount(int correctCount) {
		this.correctCount = correctCount;
	}

	public StarWarSoundManager getStarWarSoundManager(){
		return starWarSoundManager;
	}

	public boolean isStarWars(){
		return deckType == DECK_TYPE_STAR_WARS;
	}
	public boolean isHarryPotter(){
		return deckType == DECK_TYPE_HARRY_POTTER;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        SwrveSDK.onDestroy(this);
        // Releasing the pool frees all loaded samples, and the pool cannot be used again after
        // this.
        soundPool.release();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 101: {
				// Only request code 101 is handled here. A denial turns video playback off in the
				// stored preferences and sets deniedPermissions. A grant opens the camera at
				// 1280x720, but only while the game play fragment is showing. An interrupted request
				// brings empty arrays and counts as cancelled: nothing changes.
				if (grantResults.length == 0) {
					break;
				}
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					SharedPreferencesHelper.setVideoPlaybackEnabled(false);
					deniedPermissions = true;
				} else {
                    if (isShowingGamePlayFragment && gamePlayFragment != null) {
                        gamePlayFragment.openCamera(1280, 720);
                    }
				}
			}

			break;
			default:
				// Any request code other than 101 is passed on to the default handling.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
}
