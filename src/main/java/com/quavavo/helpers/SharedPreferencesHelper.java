/*
 * Stores the app's settings and game progress as key-value pairs in one private SharedPreferences
 * file. Almost every member is a static getter or setter that opens that file through
 * HeadsupApplication.getContext(). Getters read with a default for an absent key; setters write
 * through a new editor and commit at once. Lists are kept in two ways: string arrays as numbered
 * keys plus a "_size" count key, and word lists as Gson JSON under a key built from the deck id.
 * Each single-item add or remove loads the whole list, changes it in memory and writes it back
 * whole. Only getSharedPreferencesEditor depends on the static field that
 * getSharedPreferences(Context) fills, so that call must come first.
 */
package com.quavavo.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavavo.HeadsupApplication;
import com.quavavo.model.Deck;
import com.quavavo.model.Word;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.GregorianCalendar;

/**
 * All members are static, so callers use the class name and share one set of fields and one Gson
 * instance.
 */
public class SharedPreferencesHelper {
    /**
     * Name of the single preferences file every accessor opens. MODE_PRIVATE makes it readable
     * only by this app.
     */
    private static final String DEFAULT_PREFERENCES = "hu";
    /**
     * Prefix for the seen-decks list: entries live under this prefix plus "_0", "_1" and so on,
     * and the count lives under this prefix plus "_size".
     */
    private static final String PREFS_MYSTERY_DECKS_SEEN = "prefs_mystery_decks_seen";
    /**
     * Holds an instant in epoch milliseconds; a stored zero or an absent key is read as no date.
     */
    private static final String PREFS_MYSTERY_DECKS_LAST_DATE = "prefs_mystery_decks_last_date";
    private static final String PREFS_MYSTERY_DECKS_UNCOVERED = "prefs_mystery_decks_uncovered";
    private static final String PREFS_BUILD_OWN_DECK_IMG = "pres_build_own_deck_img";
    private static final String PREFS_BUILD_OWN_DECK_TEXT = "pres_build_own_deck_text";
    private static final String PREFS_SESSION_GAME_COUNT = "prefs_session_game_count";
    private static final String PREFS_ACCOUNT_NAME = "prefs_account_name";
    private static final String PREFS_IS_DISNEY_ENABLED = "prefs_is_disney_enabled";
    private static final String PREFS_PURCHASED_BUILD_OWN = "prefs_purchased_build_own";
    private static final String PREFS_POTTER_PURCHASED = "prefs_potter_purchased";
    private static final String PREFS_ANNIVERSARY_DECKS_PURCHASED = "prefs_anniversary_decks_purchased";
    private static final String PREFS_IS_GEICO_MORE_ENABLED = "prefs_is_geico_more_enabled";
    private static final String PREFS_IS_VIDEO_PLAYBACK_ENABLED = "prefs_is_video_playback_enabled";

    private static final String PREFS_IS_PAID_USER = "prefs_is_paid_user";
    private static final String PREFS_IS_FIRST_RUN = "prefs_is_first_run";
    private static final String PREFS_IS_SECOND_RUN = "prefs_is_second_run";
    private static final String PREFS_FIRST_RUN_DATE = "prefs_first_run_date";
    private static final String PREFS_HAS_CROSSED_MAY_15 = "prefs_has_crossed_may_15";
    private static final String PREFS_INVENTORY_CACHE = "prefs_inventory_cache";
    private static final String PREFS_SPLASH_IMAGE_URL_EXTENSION = "prefs_splash_image_url_extension";
    private static final String PREFS_HAS_LATEST_SPLASH_IMAGE_DOWNLOADED = "prefs_has_latest_splash_image_downloaded";

    private static final String GDPR_UPDATE_ACCOUNT_REQUIRED = "GDPR_update_account_required";
    private static final String GDPR_SPLASH_SHOWN = "GDPR_splash_shown";
    private static final String GDPR_CONSENT_GRANTED = "GDPR_consent_granted";
    private static final String GDPR_USER_ID = "GDPR_user_id";

    /**
     * Boolean flag, separate from the indexed title list under PREFS_ANNIVERSARY_DECKS_PURCHASED;
     * setPurchaseAnniversaryDecks writes both in the same commit.
     */
    private static final String ANNIVERSARY_DECK_PURCHASED = "prefs_anniversary_deck";


    /**
     * Cached handle filled only by getSharedPreferences(Context); it stays null until that call.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * One Gson instance shared by every JSON read and write of word lists.
     */
    private static Gson gson = new Gson();
    /**
     * The anonymous TypeToken subclass keeps the element type Word at run time, which erasure
     * would otherwise drop, so Gson builds Word objects rather than generic maps.
     */
    private static Type type =  new TypeToken<Collection<Word>>(){}.getType();
    /**
     * Opens the file on the first call and returns the same cached object afterwards; the context
     * passed on later calls is not used.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Returns a new editor on the cached object, so getSharedPreferences(Context) must have run
     * first or the field is still null. Changes made through the editor take effect only when the
     * caller commits or applies them.
     */
    public static SharedPreferences.Editor getSharedPreferencesEditor() {
        return sharedPreferences.edit();
    }

    /**
     * Rebuilds the list from numbered keys: with "_size" equal to 2 it reads the "_0" and "_1"
     * entries. A missing count gives an empty array, and a missing numbered entry comes back as
     * null at that index.
     */
    public static String[] getUsedMysteryDecks() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);

        int size = sharedPreferences.getInt(PREFS_MYSTERY_DECKS_SEEN + "_size", 0);
        String[] array = new String[size];
        for(int i=0; i<size; i++) {
            array[i] = sharedPreferences.getString(PREFS_MYSTERY_DECKS_SEEN + "_" + i, null);
        }
        return array;
    }

    /**
     * Appends one title by loading the whole list, copying it into an array one slot longer and
     * rewriting every entry and the count. No duplicate check is made, so the same title can
     * appear twice. Example: with a stored size of 2, it writes indices 0, 1 and 2 and sets the
     * size to 3.
     */
    public static void addUsedMysteryDeck(String moreMoreMoreDeckTitle) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();

        String[] oldMysteryDecks = getUsedMysteryDecks();
        String[] newMysteryDecks = Arrays.copyOf(oldMysteryDecks, oldMysteryDecks.length + 1);
        newMysteryDecks[newMysteryDecks.length-1] = moreMoreMoreDeckTitle;

        for(int i=0; i<newMysteryDecks.length; i++) {
            editor.putString(PREFS_MYSTERY_DECKS_SEEN + "_" + i, newMysteryDecks[i]);
        }
        editor.putInt(PREFS_MYSTERY_DECKS_SEEN + "_size", newMysteryDecks.length);
        // commit() writes to disk before it returns and blocks the calling thread while it does;
        // every setter in this class commits the same way.
        editor.commit();
    }

    /**
     * Only the count is removed. The old numbered entries stay in the file but are no longer read,
     * and the next addUsedMysteryDeck starts again at index 0 and overwrites them.
     */
    public static void clearUsedMysteryDecks() {
        Context context = HeadsupApplication.getContext();
        // The stored size governs how many entries are read back
        context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE)
                .edit().remove(PREFS_MYSTERY_DECKS_SEEN + "_size").commit();
    }

    /**
     * Turns the stored millisecond value back into a calendar in the device's default time zone.
     * Because the read defaults to zero, it returns null when nothing was stored.
     */
    public static GregorianCalendar getMysteryDeckNextDate() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);

        long beforeMillis = sharedPreferences.getLong(PREFS_MYSTERY_DECKS_LAST_DATE, 0);
        if (beforeMillis == 0) return null;

        GregorianCalendar nextDateForYesterday = new GregorianCalendar();
        nextDateForYesterday.setTimeInMillis(beforeMillis);
        return nextDateForYesterday;
    }

    /**
     * Stores only the instant in milliseconds, not the calendar's time zone, so
     * getMysteryDeckNextDate gives back the same instant in the default zone.
     */
    public static void setMysteryDeckNextDate(GregorianCalendar deckDate) {
        long deckTime = deckDate.getTimeInMillis();
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putLong(PREFS_MYSTERY_DECKS_LAST_DATE, deckTime);
        editor.commit();
    }

    /**
     * Defaults to false when the flag was never written.
     */
    public static boolean getMysteryDeckUncovered() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PREFS_MYSTERY_DECKS_UNCOVERED, false);
    }

    public static void setMysteryDeckUncovered(boolean uncovered) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFS_MYSTERY_DECKS_UNCOVERED, uncovered);
        editor.commit();
    }


    /**
     * Used words are stored as JSON under the bare deck id, for example deck 12 under key "12".
     * The default "null" is also what Gson writes for a null list, so an absent key and a stored
     * null list both take the first branch.
     */
    public static ArrayList<Word> getUsedWordsForDeck(int deckId) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(String.valueOf(deckId), "null");
        if(json.equals("null")){
            ArrayList<Word> usedWords = new ArrayList<>();
            // Reading a deck with no entry also writes an empty list ("[]") back, so the key
            // exists from then on.
            setUsedWordsForDeck(deckId, usedWords);
            return usedWords;
        }else{
            // Parses with the shared Collection<Word> type token. Each call builds a fresh list,
            // so changes to it are not stored until a setter writes it back.
            ArrayList<Word> usedWords = gson.fromJson(json, type );
            return usedWords;
        }
    }

    /**
     * Read-modify-write: the new words are appended after the stored ones in the given order,
     * duplicates are kept, and the whole list is serialized again.
     */
    public static void addUsedWordsForDeck(int deckId, ArrayList<Word> usedWords) {

        ArrayList<Word> usedWordsExisting = getUsedWordsForDeck(deckId);
        usedWordsExisting.addAll(usedWords);
        setUsedWordsForDeck(deckId, usedWordsExisting);
    }

    /**
     * Replaces the deck's whole list; passing an empty list stores "[]".
     */
    public static void setUsedWordsForDeck(int deckId, ArrayList<Word> usedWords) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();

        String json = gson.toJson(usedWords);

        editor.putString(String.valueOf(deckId), json);
        editor.commit();
    }

    /**
     * Same scheme as getUsedWordsForDeck, but under "own_" plus the id, for example "own_12". A
     * deck's own words and used words therefore never share a key.
     */
    public static ArrayList<Word> getOwnWordsForDeck(int deckId) {

        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("own_" + String.valueOf(deckId), "null");
        if (json.equals("null")) {
            ArrayList<Word> ownWords = new ArrayList<>();
            setOwnWordsForDeck(deckId, ownWords);
            return ownWords;
        } else {
            ArrayList<Word> ownWords =  gson.fromJson(json, type);
            return ownWords;
        }
    }

    /**
     * Appends one word to the own-words list and rewrites the full list.
     */
    public static void addOwnWordForDeck(int deckId, Word word) {
        ArrayList<Word> ownWords = getOwnWordsForDeck(deckId);
        ownWords.add(word);
        setOwnWordsForDeck(deckId, ownWords);
    }

    public static void setOwnWordsForDeck(int deckId, ArrayList<Word> ownWords) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();

        String json = gson.toJson(ownWords);

        editor.putString("own_" + String.valueOf(deckId), json);
        editor.commit();
    }

    /**
     * Works on the own-words list only. ArrayList.remove(Object) drops just the first element for
     * which equals returns true; if none matches, the list is written back unchanged.
     */
    public static void removeWordFromDeck(int deckId, Word word) {
        ArrayList<Word> existingwords = getOwnWordsForDeck(deckId);
        existingwords.remove(word);
        setOwnWordsForDeck(deckId, existingwords);
    }

    /**
     * Returns null when no image name has been stored.
     */
    public static String getBuildOwnDeckImage() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREFS_BUILD_OWN_DECK_IMG, null);
    }

    public static void setBuildOwnDeckImage(String imgName) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(PREFS_BUILD_OWN_DECK_IMG, imgName);

        editor.commit();
    }

    /**
     * Returns null when no title text has been stored.
     */
    public static String getBuildOwnDeckText() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREFS_BUILD_OWN_DECK_TEXT, null);
    }

    public static void setBuildOwnDeckText(String titleText) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(PREFS_BUILD_OWN_DECK_TEXT, titleText);
        editor.commit();
    }

    /**
     * Defaults to -1, not zero, when no count has been stored.
     */
    public static int getSessionGameCount() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(PREFS_SESSION_GAME_COUNT, -1);
    }

    /**
     * From an absent value the result is -1 + 1 = 0; after resetSessionGameCount it goes from 0 to
     * 1.
     */
    public static void increaseSessionGameCount() {
        int count = getSessionGameCount() + 1;
        setSessionGameCount(count);
    }

    public static void resetSessionGameCount() {
        setSessionGameCount(0);
    }


    /**
     * Private, so the count changes only through increaseSessionGameCount and
     * resetSessionGameCount.
     */
    private static void setSessionGameCount(int count) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(PREFS_SESSION_GAME_COUNT, count);

        editor.commit();
    }
    /**
     * Returns an empty string, not null, when no account name has been stored.
     */
    public static String getSelectedAccountName() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        String accountName = sharedPreferences.getString(PREFS_ACCOUNT_NAME, "");
        return accountName;
    }

    public static void setSelectedAccountName(String accountName) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(PREFS_ACCOUNT_NAME, accountName);
        editor.commit();
    }

    public static boolean isDisneyEnabled() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        boolean isDisneyEnabled = sharedPreferences.getBoolean(PREFS_IS_DISNEY_ENABLED, false);
        return isDisneyEnabled;
    }

    public static void setDisneyEnabled(boolean enable) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFS_IS_DISNEY_ENABLED, enable);
        editor.commit();
    }
    public static boolean isBuildOwnDeckPurchased() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        boolean isPurchased = sharedPreferences.getBoolean(PREFS_PURCHASED_BUILD_OWN, false);
        return isPurchased;
    }

    public static void setBuildOwnDeckPurchased(boolean bought) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFS_PURCHASED_BUILD_OWN, bought);
        editor.commit();
    }

    public static boolean isPotterDeckPurchased() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        boolean isPurchased = sharedPreferences.getBoolean(PREFS_POTTER_PURCHASED, false);
        return isPurchased;
    }

    /**
     * Sets the flag to true only; no method here sets it back to false.
     */
    public static void setPurchasedPotterDeck() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFS_POTTER_PURCHASED, true);
        editor.commit();
    }

    /**
     * Reads the flag that setPurchaseAnniversaryDecks sets, not the title list itself.
     */
    public static boolean isAnniversaryDeckPurchased() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(ANNIVERSARY_DECK_PURCHASED, false);
    }

    /**
     * Reads titles the same way as getUsedMysteryDecks, under its own prefix; an absent count
     * gives an empty array.
     */
    public static String[] getPurchasedAnniversaryDecks() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);

        int size = sharedPreferences.getInt(PREFS_ANNIVERSARY_DECKS_PURCHASED + "_size", 0);
        String[] array = new String[size];
        for(int i=0; i<size; i++) {
            array[i] = sharedPreferences.getString(PREFS_ANNIVERSARY_DECKS_PURCHASED + "_" + i, null);
        }

        return array;
    }

    /**
     * Writes the titles at indices 0 to n-1, the flag and the count n through one editor, so a
     * single commit stores them together. A list shorter than the stored one leaves the higher old
     * keys in the file, but the new count hides them. An empty list still sets the flag to true,
     * with a count of 0.
     */
    public static void setPurchaseAnniversaryDecks(ArrayList<Deck> deckList) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();

        int positionInList = 0;
        for (Deck deck : deckList) {
            String deckTitle = deck.getTitle();
            editor.putString(PREFS_ANNIVERSARY_DECKS_PURCHASED + "_" + positionInList++, deckTitle);
        }
        editor.putBoolean(ANNIVERSARY_DECK_PURCHASED, true);
        editor.putInt(PREFS_ANNIVERSARY_DECKS_PURCHASED + "_size", deckList.size());
        editor.commit();
    }


    /**
     * Defaults to false when the flag was never written.
     */
    public static boolean isGeicoMoreMoreMoreEnabled() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        boolean isGeicoMoreMoreMoreEnabled = sharedPreferences.getBoolean(PREFS_IS_GEICO_MORE_ENABLED, false);
        return isGeicoMoreMoreMoreEnabled;
    }

    public static void setGeicoMoreMoreMoreEnabled(boolean enable) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFS_IS_GEICO_MORE_ENABLED, enable);
        editor.commit();
    }


    /**
     * Defaults to true, so playback counts as enabled until false is stored.
     */
    public static boolean isVideoPlaybackEnabled() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        boolean isVideoPlaybackEnabled = sharedPreferences.getBoolean(PREFS_IS_VIDEO_PLAYBACK_ENABLED, true);
        return isVideoPlaybackEnabled;
    }

    public static void setVideoPlaybackEnabled(boolean set) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFS_IS_VIDEO_PLAYBACK_ENABLED, set);
        editor.commit();
    }

    /**
     * Uses contains rather than the stored value, so any value under the key counts as shown;
     * setGDPRSplashShown only ever writes true.
     */
    public static boolean wasGDPRSplashShown() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.contains(GDPR_SPLASH_SHOWN);
    }

    public static void setGDPRSplashShown() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(GDPR_SPLASH_SHOWN, true);
        editor.commit();
    }

    /**
     * True once any choice has been stored, which tells "never asked" apart from "declined";
     * isGDPRConsentGranted returns false in both of those cases.
     */
    public static boolean isGDPRConsentSet() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.contains(GDPR_CONSENT_GRANTED);
    }

    public static boolean isGDPRConsentGranted() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(GDPR_CONSENT_GRANTED, false);
    }

    public static void setGDPRConsentGranted(boolean isGranted) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(GDPR_CONSENT_GRANTED, isGranted);
        editor.commit();
    }

    /**
     * Returns null when no id has been stored.
     */
    public static String getGDPRUserId() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(GDPR_USER_ID, null);
    }

    public static void setGDPRUserId(String userId) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(GDPR_USER_ID, userId);
        editor.commit();
    }

    /**
     * Defaults to false when the flag was never written.
     */
    public static boolean isPaidUser() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        boolean isPaidUser = sharedPreferences.getBoolean(PREFS_IS_PAID_USER, false);
        return isPaidUser;
    }

    public static void setIsPaidUser(boolean set) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFS_IS_PAID_USER, set);
        editor.commit();
    }

    public static boolean hasCrossedMay15() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        boolean hasCrossed = sharedPreferences.getBoolean(PREFS_HAS_CROSSED_MAY_15, false);
        return hasCrossed;
    }

    public static void setPrefsHasCrossedMay15(boolean hasCrossed) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFS_HAS_CROSSED_MAY_15, hasCrossed);
        editor.commit();
    }

    /**
     * Returns an empty string when nothing is cached. The string is stored and returned as given,
     * with no parsing here.
     */
    public static String getSerializedInventoryCache() {
        SharedPreferences preferences = HeadsupApplication.getContext().getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        String serializedInventoryCache = preferences.getString(PREFS_INVENTORY_CACHE, "");
        return serializedInventoryCache;
    }

    public static void setSerializedInventoryCache(String serializedInventoryCache) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(PREFS_INVENTORY_CACHE, serializedInventoryCache);
        editor.commit();
    }

    /**
     * Returns an empty string when no extension has been stored.
     */
    public static String getSplashImageURLExtension() {
        SharedPreferences preferences = HeadsupApplication.getContext().getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(PREFS_SPLASH_IMAGE_URL_EXTENSION, "");
    }

    public static boolean hasLatestSplashImageDownloaded() {
        SharedPreferences preferences = HeadsupApplication.getContext().getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFS_HAS_LATEST_SPLASH_IMAGE_DOWNLOADED, false);
    }

    /**
     * Storing an extension, even the same one again, also resets the downloaded flag to false in a
     * second commit. hasLatestSplashImageDownloaded then reads false until
     * setHasLatestSplashImageDownloaded(true) is called.
     */
    public static void setSplashImageURLExtension(String splashImageURLExtension) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(PREFS_SPLASH_IMAGE_URL_EXTENSION, splashImageURLExtension);
        editor.commit();

        setHasLatestSplashImageDownloaded(false);
    }

    public static void setHasLatestSplashImageDownloaded(boolean hasDownloaded) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFS_HAS_LATEST_SPLASH_IMAGE_DOWNLOADED, hasDownloaded);
        editor.commit();
    }

    /**
     * Defaults to true, so a fresh install counts as a first run until false is stored.
     */
    public static boolean isFirstRun() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        boolean isFirstRun = sharedPreferences.getBoolean(PREFS_IS_FIRST_RUN, true);
        return isFirstRun;
    }

    public static void setFirstRun(boolean isFirstRun) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFS_IS_FIRST_RUN, isFirstRun);
        editor.commit();
    }

    /**
     * Also defaults to true on a fresh install and is stored apart from the first-run flag, so
     * each must be set on its own.
     */
    public static boolean isSecondRun() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        boolean isSecondRun = sharedPreferences.getBoolean(PREFS_IS_SECOND_RUN, true);
        return isSecondRun;
    }

    public static void setSecondRun(boolean isSecondRun) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFS_IS_SECOND_RUN, isSecondRun);
        editor.commit();
    }

    /**
     * Returns an empty string when no date has been stored; the format is whatever the caller
     * passed to setFirstRunDate.
     */
    public static String getFirstRunDate() {
        Context context = HeadsupApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        String date = sharedPreferences.getString(PREFS_FIRST_RUN_DATE, "");
        return date;
    }

    public static void setFirstRunDate(String firstRunDate) {
        Context context = HeadsupApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(PREFS_FIRST_RUN_DATE, firstRunDate);
        editor.commit();
    }
}
