package com.quavavo.helpers;

import com.quavavo.HeadsupApplication;
import com.quavavo.db.SystemDB;
import com.quavavo.model.Deck;
import com.quavavo.model.Word;
import com.wb.headsup.R;

import java.util.ArrayList;
import java.util.Random;

public class WordSupplier {

    private ArrayList<Word> usedWords = new ArrayList<>();
    private ArrayList<Word> words;
    private int totalWordsCount;
    private Deck deck;

    public WordSupplier(Deck deck) {
        this.deck = deck;

        // Get all the words for this deck.
        words = new SystemDB().getWordsForDeck(deck.getId());

        // Taken before the already-used words are stripped, so it counts the whole deck and bounds
        // how many words one supplier hands out.
        totalWordsCount = words.size();

        // Remove all the words that were already used in the past.
        if(!deck.getTitle().equals(HeadsupApplication.getContext().getString(R.string.cheerios_deck_title))) {
            ArrayList<Word> usedWords = SharedPreferencesHelper.getUsedWordsForDeck(deck.getId());
            for (Word word : usedWords) {
                Word objectToRemove = null;
                for (int i = 0; i < words.size(); i++) {
                    // Matching is by text, not identity, and only the first match per used word is
                    // removed.
                    if (words.get(i).getText().equals(word.getText())) {
                        objectToRemove = words.get(i);
                        break;
                    }
                }

                if (objectToRemove != null) {
                    words.remove(objectToRemove);
                }
            }
        }
    }

    public Word getNextWord() {

        // Check if we passed all the words.
        if(usedWords.size() >= totalWordsCount) {
            if(deck.getTitle().equals(HeadsupApplication.getContext().getString(R.string.build_own_deck_title))) {
                words = new SystemDB().getWordsForDeck(deck.getId());
                // the next reload comes once this pass is handed out
                totalWordsCount = usedWords.size() + words.size();
            }
            else {
                return null;
            }
        }

        // Check if ran out of words and start from the start.
        if(words.size() == 0) {
            words.addAll(SharedPreferencesHelper.getUsedWordsForDeck(deck.getId()));
            // words taken out of the deck since they were used (an own deck's) stay out
            words.retainAll(new SystemDB().getWordsForDeck(deck.getId()));
            SharedPreferencesHelper.setUsedWordsForDeck(deck.getId(), (ArrayList<Word>) usedWords.clone());
        }
        // a deck with no words at all (an empty own deck) has nothing to hand out
        if(words.size() == 0) {
            return null;
        }

        int randomWordIndex = new Random().nextInt(words.size());
        // For the cheerios deck the index is forced to 0, so words come out in list order.
        if(deck.getTitle().equals(HeadsupApplication.getContext().getString(R.string.cheerios_deck_title))) {
            randomWordIndex = 0;
        }

        // Removing from the pool stops a word repeating until the pool refills.
        Word nextWord = words.remove(randomWordIndex);
        usedWords.add(nextWord);

        return nextWord;
    }

    /**
     * Returns the live list, so callers see and can change this supplier's history.
     */
    public ArrayList<Word> getUsedWords() {
        return usedWords;
    }
}
