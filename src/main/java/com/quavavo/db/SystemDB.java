/*
 * Builds the deck catalogue for the game from two SQLite tables, one of decks and one of words,
 * opened through DatabaseHelper, and adds decks that are built in code. getAllDecks reads every
 * deck row, gives it local drawable ids through getLocalName, and sorts it into the free, paid or
 * new list of an AllDecks, or leaves it out by title. It then changes those lists in a fixed
 * order: mystery deck, build-your-own deck, anniversary handling, Adult Supervision to the top and
 * Potter to the bottom. The weekly mystery deck keeps its state in SharedPreferencesHelper: a list
 * of used titles, a next rollover date and an uncovered flag. Each query method opens the database
 * itself and closes it before it returns.
 */
package com.quavavo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavavo.HeadsupApplication;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.model.AllDecks;
import com.quavavo.model.Deck;
import com.quavavo.model.Deck.DECK_TYPE;
import com.quavavo.model.Word;
import com.wb.headsup.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * An instance keeps the helper and database handle between open and close, and a flag that lets a
 * mystery pick write a new rollover date.
 */
public class SystemDB {

	// ids of the decks built in code
	public static int CHEERIOS_BUILD_OWN_DECK = 600;
	/**
	 * getWordsForDeck compares deck ids against these values, so decks with the two build-your-own
	 * ids read their words from shared preferences instead of the words table.
	 */
	public static int BUILD_OWN_DECK = 601;
	public static int ANNIVERSARY_SET = 602;
	public static int MYSTERY_DECK = 603;

	/**
	 * Column names in the decks table, read by getAllDecks and getAllImagesNames.
	 */
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_SKU = "sku";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_DESCRIPTION = "description";
	private static final String COLUMN_THUMB_IMAGE = "thumb_image";
	private static final String COLUMN_FRONT_IMAGE = "front_image";
	private static final String COLUMN_BACK_IMAGE = "back_image";
	private static final String COLUMN_TEXT_COLOR = "text_color";

	/**
	 * Columns in the words table; getWordsForDeck filters on deck_id and returns only the content
	 * column.
	 */
	private static final String WORD_CONTENT = "content";
	private static final String WORD_DECK_ID = "deck_id";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private String decksTableName = "decks";
	private String wordsTableName = "words";

	/**
	 * addMysteryDeck sets this before it picks a new deck, and addNewMysteryDeck writes the date
	 * and used-list entries only while it is true.
	 */
	private boolean updateMysteryDate = false;

	/**
	 * Each call creates a new helper from the application context and returns this, so a caller
	 * can chain open() with a query.
	 */
	public SystemDB open() {
		dbHelper = new DatabaseHelper(HeadsupApplication.getContext());
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Needs a prior open(), because dbHelper is only assigned there.
	 */
	public void close() {
		dbHelper.close();
	}

	// get all decks
	public AllDecks getAllDecks() {
		// Opens its own connection and closes it once the cursor is read; the later steps work
		// only on the in-memory lists and shared preferences.
		open();
		Cursor cAllDecks = db.query(decksTableName, null, null, null, null,
				null, "position ASC");
		Deck deck;

		// Every list starts empty rather than null, so the helper methods below can add to and
		// remove from any of them.
		AllDecks decks = new AllDecks();
		decks.freeDecks = new ArrayList<Deck>();
		decks.paidDecks = new ArrayList<Deck>();
		decks.paidFreeDecks = new ArrayList<Deck>();
		decks.newDecks = new ArrayList<Deck>();
		decks.specialDecks = new ArrayList<Deck>();

		if (cAllDecks.moveToFirst()) {
			do {
				deck = new Deck();
				deck.setId(cAllDecks.getInt(cAllDecks.getColumnIndex(COLUMN_ID)));
				deck.setTitle(cAllDecks.getString(cAllDecks.getColumnIndex(COLUMN_TITLE)));
				deck.setDescription(cAllDecks.getString(cAllDecks.getColumnIndex(COLUMN_DESCRIPTION)));

				// For example, a row titled "Cat Week" looks up the drawables "catweek" and
				// "catweek_back".
				String deckLocalImageName = getLocalName(deck.getTitle());

				if (deckLocalImageName != null) {
					int resIdThumb = HeadsupApplication.getContext()
							.getResources()
							.getIdentifier(
									deckLocalImageName,
									"drawable",
									HeadsupApplication.getContext()
											.getPackageName());
					int resIdBack = HeadsupApplication
							.getContext()
							.getResources()
							.getIdentifier(
									deckLocalImageName + "_back",
									"drawable",
									HeadsupApplication.getContext()
											.getPackageName());

					// getIdentifier returns 0 when no drawable has that name, so a missing image
					// leaves the local id unset; the thumb drawable also serves as the front
					// image.
					if (resIdThumb != 0) {
						deck.setThumbImageLocal(resIdThumb);
						deck.setFrontImageLocal(resIdThumb);
					}
					if (resIdBack != 0) {
						deck.setBackImageLocal(resIdBack);
					}
				}

				// The image names stored in the table are kept alongside any local ids, so a deck
				// can carry both.
				deck.setThumbImage(cAllDecks.getString(cAllDecks.getColumnIndex(COLUMN_THUMB_IMAGE)));
				deck.setFrontImage(cAllDecks.getString(cAllDecks.getColumnIndex(COLUMN_FRONT_IMAGE)));
				deck.setBackImage(cAllDecks.getString(cAllDecks.getColumnIndex(COLUMN_BACK_IMAGE)));
				deck.setTextColor(cAllDecks.getString(cAllDecks.getColumnIndex(COLUMN_TEXT_COLOR)));
				String sku = cAllDecks.getString(cAllDecks.getColumnIndex(COLUMN_SKU));
				deck.setSku(sku);

				// An empty or null sku makes a deck free. The titles listed are left out of every
				// list; the last two are compared with exact case and the others ignore case.
				if (sku == null || sku.isEmpty()) {
					// no sku - this is a free deck
					if (deck.getTitle().equalsIgnoreCase("Cat Week")
							|| deck.getTitle().equalsIgnoreCase("Happy Holidays")
							|| deck.getTitle().equalsIgnoreCase(HeadsupApplication.getContext().getString(R.string.summertime_deck_title))
							|| deck.getTitle().equalsIgnoreCase("Trick or Treat")
							|| deck.getTitle().equalsIgnoreCase("Ellen Premiere Week in NYC")
							|| deck.getTitle().equals("Green")
							|| deck.getTitle().equals("The Oscars")) {
						// ignore - do nothing
					} else {
						// add the free deck
						deck.setDeckType(DECK_TYPE.FREE);
						decks.freeDecks.add(deck);
					}
				} else {
					// we have a sku - this is a paid deck
					if (deck.getTitle().equals("Adult Supervision")
							|| deck.getTitle().equals("Millennials")
							|| deck.getTitle().equals("Act It Out Some More")
							|| deck.getTitle().equals("Love Songs")
							|| deck.getTitle().equals("Football")) {
						// ignore - do nothing
					} else {
						deck.setDeckType(DECK_TYPE.PAID);

						// These paid decks go to newDecks instead of paidDecks, so the mystery and
						// anniversary lookups, which search only paidDecks, never find them.
						if (deck.getTitle().equalsIgnoreCase("Act It Out Animal Style")
								|| deck.getTitle().equalsIgnoreCase("#Trending")
								|| deck.getTitle().equalsIgnoreCase("Mix It Up")
								|| deck.getTitle().equalsIgnoreCase("Music Stars")
								|| deck.getTitle().equalsIgnoreCase("Let's Get Physical")) {
							decks.newDecks.add(deck);
						} else {
							decks.paidDecks.add(deck);
						}
					}
				}

			} while (cAllDecks.moveToNext());
		}
		// The cursor and the database are closed before the code-built decks are added, because
		// none of the steps below reads the tables.
		cAllDecks.close();
		close();

		// Order matters: the mystery deck is taken from paidDecks before the build-your-own deck
		// is put at index 0. Adult Supervision is moved last, so it can push the mystery deck down
		// from the top of freeDecks.
		addMysteryDeck(decks);
		addBuildOwnDeck(decks);

		if (!SharedPreferencesHelper.isAnniversaryDeckPurchased()) {
			addAnniversaryDeck(decks);
		} else {
			// Each purchased anniversary title moves its paid deck to the end of freeDecks.
			// addAtTop is false, so this path never touches the mystery-deck state.
			String[] purchasedAnniversarys = SharedPreferencesHelper.getPurchasedAnniversaryDecks();
			for (int i = 0; i < purchasedAnniversarys.length; i++) {
				addDeckIfCan(decks, purchasedAnniversarys[i], null, false);
			}
		}

		// Potter is moved after Adult Supervision, so a purchased Potter deck ends up last in
		// freeDecks.
		putAdultSupervisionOnTop(decks);
		putPotterOnBottom(decks);

		return decks;
	}

	// maps a deck title to its local drawable name; the last matching rule wins
	public static String getLocalName(String title) {
		String res = null;

		if (title.toLowerCase().contains("accents & impressions")) {
			res = "accentsandimpressions";
		}
		if (title.equalsIgnoreCase("Act It Out")) {
			res = "actitout";
		}
		if (title.equalsIgnoreCase("Act It Out: Animal Style")) {
			res = "actitoutanimalstyle";
		}
		if (title.equalsIgnoreCase("Act It Out: Family")) {
			res = "actitoutfamily";
		}
		if (title.equalsIgnoreCase("Act It Out for the Gold")) {
			res = "actitoutforthegold";
		}
		if (title.equalsIgnoreCase("Act It Out: Sidekick")) {
			res = "actitoutsidekick";
		}
		if (title.toLowerCase().contains("act it out some more")) {
			res = "actitoutsomemore";
		}
		if (title.equalsIgnoreCase("Adult Supervision 2: Even Adultier")) {
			res = "adultsupervision2";
		}
		if (title.equalsIgnoreCase("bacherlorette")) {
			res = "adultsupervision4";
		}
		// For example, "Adult Supervision 3" gets "adultsupervision3" here, and the general rule
		// below is then skipped because res is no longer null.
		if (title.contains("Adult Supervision 3")) {
			res = "adultsupervision3";
		}
		if (title.contains("Adult Supervision 4")) {
			res = "adultsupervision4";
		}
		// the sequels keep the names found above
		if (res == null && title.toLowerCase().contains("adult supervision")) {
			res = "adultsupervision";
		}
		if (title.equalsIgnoreCase("All The Right Moves")) {
			res = "alltherightmoves";
		}
		if (title.equalsIgnoreCase("Anatomically Correct")) {
			res = "anatomicallycorrect";
		}
		if (title.equalsIgnoreCase("Animals Gone Wild")) {
			res = "animalsgonewild";
		}
		if (title.equalsIgnoreCase("As Seen on TV")) {
			res = "asseenontv";
		}
		if (title.equalsIgnoreCase("Baby Shower")) {
			res = "babyshower";
		}
		if (title.equalsIgnoreCase("Bad Behavior")) {
			res = "badbehavior";
		}
		if (title.equalsIgnoreCase("Baseball")) {
			res = "baseball";
		}
		if (title.equalsIgnoreCase("Basketball")) {
			res = "basketball";
		}
		if (title.equalsIgnoreCase("The Big Bang Theory")) {
			res = "bigbangtheory";
		}
		if (title.equalsIgnoreCase("Bingworthy")) {
			res = "bingeworthy";
		}
		if (title.toLowerCase().contains("blockbuster")) {
			res = "blockbustermovies";
		}
		if (title.equalsIgnoreCase("Bottoms Up!")) {
			res = "bottomsup";
		}
		if (title.equalsIgnoreCase("Branded")) {
			res = "branded";
		}
		if (title.equalsIgnoreCase("British Invasion")) {
			res = "britishinvasion";
		}
		if (title.equalsIgnoreCase("Broadway Baby")) {
			res = "broadwaybaby";
		}
		if (title.toLowerCase().contains("70s")) {
			res = "c70sfever";
		}
		if (title.equalsIgnoreCase("Cat Week")) {
			res = "catweek";
		}
		if (title.equalsIgnoreCase("Disney Parks")) {
			res = "disney";
		}
		if (title.equalsIgnoreCase("The Ellen Show")) {
			res = "ellen";
		}
		// Any title containing "birthday" takes this name unless a later rule also matches, such
		// as "80s" or "90s".
		if (title.toLowerCase().contains("birthday")) {
			res = "ellen_birthday";
		}

		if (title.equalsIgnoreCase("Express Yourself")) {
			res = "expressyourself";
		}
		if (title.equalsIgnoreCase("Famous Couples")) {
			res = "famouscouples";
		}
		if (title.equalsIgnoreCase("Famous Families")) {
			res = "famousfamilies";
		}
		if (title.equalsIgnoreCase("Favorite Fictional Characters")) {
			res = "favoritefictionalcharacters";
		}
		if (title.equalsIgnoreCase("Food Fight")) {
			res = "foodfight";
		}
		if (title.toLowerCase().contains("football")) {
			res = "football";
		}
		if (title.equalsIgnoreCase("Friends")) {
			res = "friends";
		}
		if (title.equalsIgnoreCase("Google Play")) {
			res = "googleplay";
		}
		if (title.equalsIgnoreCase("Greatest Hits")) {
			res = "greatest_hits";
		}
		if (title.equalsIgnoreCase("Green")) {
			res = "green";
		}
		if (title.equalsIgnoreCase("Happy Holidays")) {
			res = "happyholidays";
		}
		if (title.toLowerCase().contains("have you seen her")) {
			res = "haveyouseenher";
		}
		if (title.toLowerCase().contains("hey mr dj")) {
			res = "heymrdj";
		}
		if (title.toLowerCase().contains("hip hop")) {
			res = "hiphop";
		}
		if (title.toLowerCase().contains("icons")) {
			res = "iconslegendsandstars";
		}
		if (title.toLowerCase().contains("with the band")) {
			res = "imwiththeband";
		}
		if (title.toLowerCase().contains("the 2000s")) {
			res = "itslikethe2000s";
		}

		if (title.equalsIgnoreCase("July 4")) {
			res = "july4";
		}
		if (title.equalsIgnoreCase("Just for Kids")) {
			res = "justforkids";
		}
		if (title.toLowerCase().contains("karaoke")) {
			res = "karaokenight";
		}
		if (title.equalsIgnoreCase("Let's Get Physical")) {
			res = "letsgetphysical";
		}
		if (title.toLowerCase().contains("love songs")) {
			res = "lovesongs";
		}
		if (title.toLowerCase().contains("millennials")) {
			res = "millenials";
		}
		if (title.equalsIgnoreCase("Mix It Up")) {
			res = "mixitup";
		}

		if (title.equalsIgnoreCase("Movie Buff")) {
			res = "moviebuff";
		}
		if (title.equalsIgnoreCase("Music Stars")) {
			res = "musicstars";
		}
		if (title.equalsIgnoreCase("NYC")) {
			res = "nyc";
		}
		if (title.equalsIgnoreCase("Ocean Vacation")) {
			res = "oceanvacation";
		}
		if (title.equalsIgnoreCase("The Oscars")) {
			res = "oscars";
		}
		if (title.equalsIgnoreCase("Perfect Pairs")) {
			res = "perfectpairs";
		}
		if (title.toLowerCase().contains("perfect pitch")) {
			res = "pitchperfect";
		}
		if (title.equalsIgnoreCase("Politically Correct")) {
			res = "politicallycorrect";
		}
		if (title.equalsIgnoreCase("Pretty Little Liars")) {
			res = "prettylittleliars";
		}
		if (title.equalsIgnoreCase("Product Red")) {
			res = "productred";
		}
		if (title.equalsIgnoreCase("Rhyme Time")) {
			res = "rhymetime";
		}
		if (title.equalsIgnoreCase("Seinfeld")) {
			res = "seinfeld";
		}
		if (title.equalsIgnoreCase("Sound It Out")) {
			res = "sounditout";
		}
		if (title.equalsIgnoreCase("Sports Legends")) {
			res = "sportslegends";
		}
		if (title.equalsIgnoreCase("Star Wars")) {
			res = "starwars";
		}
		if (title.toLowerCase().contains("super heroes")) {
			res = "superheroes";
		}
		if (title.equalsIgnoreCase("Superstars")) {
			res = "superstars";
		}
		if (title.equalsIgnoreCase("Take It Literally")) {
			res = "takeitliterally";
		}
		if (title.toLowerCase().contains("90s")) {
			res = "thatsso90s";
		}
		if (title.equalsIgnoreCase("The Bible")) {
			res = "thebible";
		}
		if (title.equalsIgnoreCase("This Plus That")) {
			res = "thisplusthat";
		}
		if (title.toLowerCase().contains("80s")) {
			res = "totally80s";
		}
		if (title.toLowerCase().contains("trending")) {
			res = "trending";
		}
		if (title.equalsIgnoreCase("Trick or Treat")) {
			res = "trickortreat";
		}
		if (title.equalsIgnoreCase("Uncomfortable Conversations")) {
			res = "uncomfortableconversations";
		}
		if (title.toLowerCase().contains("video game")) {
			res = "videogameland";
		}
		if (title.equalsIgnoreCase("Wish You Were Here")) {
			res = "wishyouwerehere";
		}
		if (title.toLowerCase().contains("international women")) {
			res = "womensday";
		}
		if (title.equalsIgnoreCase("Work It")) {
			res = "workit";
		}

		if (title.toLowerCase().contains("game of thrones")) {
			res = "gameofthrones";
		}

		if (title.equalsIgnoreCase("mystery deck")) {
			res = "mysterydeck";
		}

		if (title.equalsIgnoreCase("¡ACTÚALO!")) {
			res = "actoutes";
		}
		if (title.equalsIgnoreCase("¡QUÉ ANIMALES!")) {
			res = "animalses";
		}
		if (title.equalsIgnoreCase("SOLO PARA NIÑOS")) {
			res = "kidses";
		}

		// shares the karaoke night artwork
		if (title.equalsIgnoreCase("Oldies But Goodies")) {
			res = "karaokenight";
		}

		// Null when no rule matched; getAllDecks then sets no local images for that deck.
		return res;
	}

	/**
	 * Inserts at index 1, so freeDecks must already hold at least one deck or ArrayList.add throws
	 * IndexOutOfBoundsException.
	 */
	public void addCheeriosDeck(AllDecks decks) {
		Deck deck = new Deck();

		deck.setId(CHEERIOS_BUILD_OWN_DECK);
		deck.setTitle("Cheerios");
		deck.setDescription("");
		deck.setThumbImageLocal(R.drawable.cheerios_front);
		deck.setFrontImageLocal(R.drawable.cheerios_front);
		deck.setBackImageLocal(R.drawable.cheerios_back);
		deck.setTextColor(null);
		deck.setSku("Cheerios");
		deck.setDeckType(DECK_TYPE.SPONSORED_FREE);

		decks.freeDecks.add(1, deck);
	}

	/**
	 * Stores the next Thursday after today at 12:00 noon as the mystery rollover date. It appends
	 * the deck to the used list and marks it as not yet uncovered.
	 */
	private void addNewMysteryDeck(Deck deck) {
		// Returns without writing anything unless this instance has started a new mystery pick in
		// addMysteryDeck.
		if (!updateMysteryDate)
			return;

		// find next Thursday
		GregorianCalendar date = new GregorianCalendar();

		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy.hh.mm.ss");
		System.out.println("Add New Mystery Now Date " + sdf.format(date.getTime()) + " and deck " + deck.getTitle());

		// Moving one day ahead first means a call on a Thursday gives the Thursday seven days
		// later, not today. A call on a Wednesday gives the next day.
		date.add(Calendar.DAY_OF_MONTH, 1);
		while (date.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
			date.add(Calendar.DAY_OF_MONTH, 1);
		}

		// The 24-hour field, so the time is noon whatever the time of day now. Seconds and
		// milliseconds are left as they were.
		date.set(Calendar.HOUR_OF_DAY, 12);
		date.set(Calendar.MINUTE, 0);

		System.out.println("Next Date " + sdf.format(date.getTime()));

		// The rollover date, the used title and the uncovered flag are written together, and
		// addMysteryDeck reads them on the next call.
		SharedPreferencesHelper.setMysteryDeckNextDate(date);

		// add most recent mystery deck
		SharedPreferencesHelper.addUsedMysteryDeck(deck.getTitle());
		SharedPreferencesHelper.setMysteryDeckUncovered(false);
	}

	/**
	 * Moves the first paid deck whose title contains the given title, ignoring case, to the front
	 * or end of freeDecks. It returns false when the title is in used or no paid deck matches.
	 * With addAtTop it also records the deck as the current mystery deck.
	 */
	private boolean addDeckIfCan(AllDecks decks, String title, String[] used,
			boolean addAtTop) {
		if (used != null) {
			for (int i = 0; i < used.length; i++) {
				// The used entries are compared with equalsIgnoreCase against the search string,
				// while addNewMysteryDeck stores the matched deck's full title.
				if (used[i].equalsIgnoreCase(title)) {
					return false;
				}
			}
		}

		for (int i = 0; i < decks.paidDecks.size(); i++) {
			Deck deck = decks.paidDecks.get(i);
			// The search uses a substring, so "Baseball" matches any paid title containing
			// "baseball", and the first match in list order is the one taken.
			if (deck.getTitle().toLowerCase().contains(title.toLowerCase())) {
				if (addAtTop) {
					decks.freeDecks.add(0, deck);
				} else {
					decks.freeDecks.add(deck);
				}

				// Remove by reference is safe here because the method returns right after, so the
				// loop index is never used again on the shortened list.
				decks.paidDecks.remove(deck);

				// Only the top-of-list path, used for mystery picks, records a rollover date;
				// appending to the end is used for purchased anniversary decks.
				if (addAtTop) {
					addNewMysteryDeck(deck);
				}

				return true;
			}
		}

		return false;
	}

	private void addMysteryDeck(AllDecks decks) {
		// Each pass either finds a deck and breaks, or clears the used list and tries again. After
		// the clear, used is empty, so the next pass takes the first candidate still in paidDecks.
		// If none of the candidates is in paidDecks at all, there is no mystery deck.
		while (true) {
			GregorianCalendar date = new GregorianCalendar();
			GregorianCalendar nextDate = SharedPreferencesHelper.getMysteryDeckNextDate();
			if (nextDate != null) {
				System.out.println(" Mystery Deck - Next Date " + nextDate.getTime());
			}
			String[] used = SharedPreferencesHelper.getUsedMysteryDecks();

			// A new deck is picked on first run (no used list or no date) or once the stored date
			// has passed. For example, a date of Thursday 12:00 checked on Thursday at 12:05
			// starts a new pick.
			if (used == null || used.length == 0 || nextDate == null || date.after(nextDate)) {
				// add a new mystery
				System.out.println("Getting New Mystery Deck");
				// Set before any addDeckIfCan call, so the deck that succeeds records its title
				// and the next Thursday date.
				updateMysteryDate = true;

				// take the first unused paid deck and put it at top as a free deck
				if (addDeckIfCan(decks, "Mix It Up", used, true))
					break;
				if (addDeckIfCan(decks, "That's So 90s", used, true))
					break;
				if (addDeckIfCan(decks, "Food Fight", used, true))
					break;
				if (addDeckIfCan(decks, "Friends", used, true))
					break;
				if (addDeckIfCan(decks, "Super Heroes", used, true))
					break;
				if (addDeckIfCan(decks, "As Seen On TV", used, true))
					break;
				if (addDeckIfCan(decks, "Branded", used, true))
					break;
				if (addDeckIfCan(decks, "Music Stars", used, true))
					break;
				if (addDeckIfCan(decks, "Favorite Fictional Characters", used, true))
					break;
				if (addDeckIfCan(decks, "Disney Parks", used, true))
					break;
				if (addDeckIfCan(decks, "Game of Thrones", used, true))
					break;
				if (addDeckIfCan(decks, "Sound It Out", used, true))
					break;
				if (addDeckIfCan(decks, "the 2000s", used, true))
					break;
				if (addDeckIfCan(decks, "Oldies But Goodies", used, true))
					break;
				if (addDeckIfCan(decks, "Wish You Were Here", used, true))
					break;
				if (addDeckIfCan(decks, "Let's Get Physical", used, true))
					break;
				if (addDeckIfCan(decks, "Star Wars", used, true))
					break;
				if (addDeckIfCan(decks, "Totally 80s", used, true))
					break;
				if (addDeckIfCan(decks, "Express Yourself", used, true))
					break;
				if (addDeckIfCan(decks, "Anatomically Correct", used, true))
					break;
				if (addDeckIfCan(decks, "Sidekick", used, true))
					break;
				if (addDeckIfCan(decks, "All The Right Moves", used, true))
					break;
				if (addDeckIfCan(decks, "Family Style", used, true))
					break;
				if (addDeckIfCan(decks, "Video Game Land", used, true))
					break;
				if (addDeckIfCan(decks, "Work It", used, true))
					break;
				if (addDeckIfCan(decks, "Movie Buff", used, true))
					break;
				if (addDeckIfCan(decks, "Seinfeld", used, true))
					break;
				if (addDeckIfCan(decks, "Sports Legends", used, true))
					break;
				if (addDeckIfCan(decks, "Double Decker", used, true))
					break;
				if (addDeckIfCan(decks, "Perfect Pitch", used, true))
					break;
				if (addDeckIfCan(decks, "Hip Hop", used, true))
					break;
				if (addDeckIfCan(decks, "The Big Bang Theory", used, true))
					break;
				if (addDeckIfCan(decks, "Act It Out Some More", used, true))
					break;
				if (addDeckIfCan(decks, "70s Fever", used, true))
					break;
				if (addDeckIfCan(decks, "Broadway Baby", used, true))
					break;
				if (addDeckIfCan(decks, "British Invasion", used, true))
					break;
				if (addDeckIfCan(decks, "Politically Correct", used, true))
					break;
				if (addDeckIfCan(decks, "Baby Shower", used, true))
					break;
				if (addDeckIfCan(decks, "Pretty Little Liars", used, true))
					break;
				// The list is tried in this order, so the first candidate not yet in used and
				// still in paidDecks becomes the new mystery deck.
				if (addDeckIfCan(decks, "for the Gold", used, true))
					break;
				if (addDeckIfCan(decks, "Basketball", used, true))
					break;
				if (addDeckIfCan(decks, "Baseball", used, true))
					break;

				// no more decks reset order
				SharedPreferencesHelper.clearUsedMysteryDecks();
				// with nothing used, none of the candidates is in the list
				if (used == null || used.length == 0)
					break;
			} else {
				// keep the current mystery deck on top
				String title = used[used.length - 1];
				System.out.println("Adding mystery " + title + " to top.");

				// The search string here is the stored full title, so it matches that deck's own
				// title through the substring test.
				addDeckIfCan(decks, title, null, true);
				break;
			}
		}
	}

	/**
	 * The build-your-own deck goes first in paidDecks, with id BUILD_OWN_DECK so getWordsForDeck
	 * reads its words from shared preferences.
	 */
	private void addBuildOwnDeck(AllDecks decks) {
		Deck deck = new Deck();

		deck.setId(BUILD_OWN_DECK);
		deck.setTitle("Build Your Own Deck");
		deck.setDescription("\nHere's your chance to design your very own Heads Up! deck. You can choose the name, the cover art, and fill it with as many cards as you can write!\n\nYou are the creator of your destiny. Use your power wisely!");
		deck.setThumbImageLocal(R.drawable.buildyourown);
		deck.setFrontImageLocal(R.drawable.buildyourown);
		deck.setBackImageLocal(R.drawable.buildyourown_back);
		deck.setTextColor(null);
		deck.setSku("com.wb.ellen.headsup.deck.buildyourowndeck");
		deck.setPrice("$0.99");
		deck.setDeckType(DECK_TYPE.SPONSORED_PAID);
		// Inserted after addMysteryDeck has run, so the mystery search never sees this deck.
		decks.paidDecks.add(0, deck);
	}

	/**
	 * Offered only while the anniversary bundle is unpurchased; it goes to specialDecks, which
	 * nothing else in getAllDecks fills.
	 */
	private void addAnniversaryDeck(AllDecks decks) {
		Deck deck = new Deck();

		deck.setId(ANNIVERSARY_SET);
		deck.setTitle(HeadsupApplication.getContext().getString(R.string.anniversary_deck_title));
		deck.setDescription("");
		deck.setThumbImageLocal(R.drawable.greatest_hits_front);
		deck.setFrontImageLocal(R.drawable.greatest_hits_front);
		deck.setBackImageLocal(R.drawable.greatest_hits_back);
		deck.setTextColor(null);
		deck.setSku("com.wb.goog.ellen.headsup.deck.anniversarybundle");
		deck.setPrice("$4.99");
		deck.setDeckType(DECK_TYPE.PAID);
		decks.specialDecks.add(deck);
	}

	/**
	 * Matches the exact title from the string resource and moves only the first match. A free copy
	 * wins, and the paid list is searched only when freeDecks has none.
	 */
	private void putAdultSupervisionOnTop(AllDecks decks) {

		Deck adultSupervisionDeck = null;

		// find out adult supervision free deck
		for (int i = 0; i < decks.freeDecks.size(); i++) {
			Deck deck = decks.freeDecks.get(i);
			if (deck.getTitle().equals(HeadsupApplication.getContext().getString(R.string.deck_title_adult_supervision))) {
				adultSupervisionDeck = decks.freeDecks.get(i);
				break;
			}
		}

		// move it to top if it is not null
		if (adultSupervisionDeck != null) {
			// Removing and then re-adding at index 0 shifts the deck that was first, such as a
			// mystery deck, to index 1.
			decks.freeDecks.remove(adultSupervisionDeck);
			decks.freeDecks.add(0, adultSupervisionDeck);
			return;
		}

		// find out adult supervision paid deck
		for (int i = 0; i < decks.paidDecks.size(); i++) {
			Deck deck = decks.paidDecks.get(i);
			if (deck.getTitle().equals(HeadsupApplication.getContext().getString(R.string.deck_title_adult_supervision))) {
				adultSupervisionDeck = decks.paidDecks.get(i);
				break;
			}
		}

		// move it to top if it is not null
		if (adultSupervisionDeck != null) {
			decks.paidDecks.remove(adultSupervisionDeck);
			// This can push the build-your-own deck from index 0 to index 1 of paidDecks.
			decks.paidDecks.add(0, adultSupervisionDeck);
		}
	}

	/**
	 * Matches the exact Potter title from the string resource, and only in paidDecks.
	 */
	private void putPotterOnBottom(AllDecks decks) {

		Deck potterDeck = null;

		// find out Potter deck
		for (int i = 0; i < decks.paidDecks.size(); i++) {
			Deck deck = decks.paidDecks.get(i);
			if (deck.getTitle().equals(HeadsupApplication.getContext().getString(R.string.potter_deck_title))) {
				potterDeck = decks.paidDecks.get(i);
				break;
			}
		}

		if (potterDeck != null) {
			decks.paidDecks.remove(potterDeck);
			// A purchased Potter deck becomes the last free deck; otherwise it goes back as the
			// last paid deck.
			if (SharedPreferencesHelper.isPotterDeckPurchased()) {
				decks.freeDecks.add(potterDeck);
			} else {
				decks.paidDecks.add(potterDeck);
			}
		}
	}

	// get all words for deck
	public ArrayList<Word> getWordsForDeck(int deckId) {
		ArrayList<Word> wordsArrayList = new ArrayList<Word>();

		// Both build-your-own ids return early from shared preferences, so the database is opened
		// only for decks stored in the tables.
		if (deckId == CHEERIOS_BUILD_OWN_DECK) {
			return SharedPreferencesHelper.getOwnWordsForDeck(deckId);
		}

		if (deckId == BUILD_OWN_DECK) {
			return SharedPreferencesHelper.getOwnWordsForDeck(deckId);
		}

		open();
		// The deck id is an int joined straight into the selection, and rows come back in their
		// stored position order; a deck with no rows gives an empty list.
		Cursor cWords = db.query(wordsTableName, null, WORD_DECK_ID + "=" + deckId, null, null, null, "position ASC");
		if (cWords.moveToFirst()) {
			do {
				wordsArrayList.add(new Word(cWords.getString(cWords.getColumnIndex(WORD_CONTENT))));
			} while (cWords.moveToNext());
		}
		cWords.close();
		close();

		return wordsArrayList;
	}

	/**
	 * Adds three entries per deck row, thumb then front then back, so the list size is three times
	 * the row count. A null column gives a null entry.
	 */
	public ArrayList<String> getAllImagesNames() {
		ArrayList<String> images = new ArrayList<String>();
		open();
		Cursor cImages = db.query(decksTableName, new String[] { COLUMN_THUMB_IMAGE, COLUMN_FRONT_IMAGE, COLUMN_BACK_IMAGE }, null, null, null, null, null);
		if (cImages.moveToFirst()) {
			do {
				images.add(cImages.getString(cImages.getColumnIndex(COLUMN_THUMB_IMAGE)));
				images.add(cImages.getString(cImages.getColumnIndex(COLUMN_FRONT_IMAGE)));
				images.add(cImages.getString(cImages.getColumnIndex(COLUMN_BACK_IMAGE)));
			} while (cImages.moveToNext());
		}
		cImages.close();
		close();
		return images;
	}
}
