/*
 * Adds a typed word to the deck being built when the keyboard's Done or Next action fires. Empty
 * input only closes the keyboard. Otherwise the word is added to the adapter and saved to
 * preferences under the deck's key, the list scrolls to it, the keyboard closes and the word
 * counter updates.
 */
package com.quavavo.views;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.quavavo.db.SystemDB;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.model.Word;
import com.quavavo.utils.Log;

class DeckWordEntryEditorListener
        implements TextView.OnEditorActionListener {
    private DashboardDeckExpandedLayout layout;
    /**
     * Selects which build-your-own preferences key receives new words; the creator of the listener
     * decides it.
     */
    private boolean cheerios;

    DeckWordEntryEditorListener(DashboardDeckExpandedLayout layout, boolean cheerios) {
        this.layout = layout;
        this.cheerios = cheerios;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other editor action returns false, so the default handling still applies to it.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            Editable text = layout.textEntry.getText();
            // Empty text still consumes the action by returning true, after only closing the
            // keyboard.
            if (layout.textEntry.getText().length() == 0) {
                layout.closeKeyboardAndShowWordList();
                return true;
            }
            Log.d(text + " Count " + layout.wordsList.getCount());
            Word word = new Word(text.toString());
            layout.wordsAdapter.add(word);
            layout.getListView();
            layout.wordsAdapter.notifyDataSetChanged();

            //need to save this to shared prefs
            SharedPreferencesHelper.addOwnWordForDeck(cheerios ? SystemDB.CHEERIOS_BUILD_OWN_DECK : SystemDB.BUILD_OWN_DECK, word);
            // The new word is last in the adapter, so selecting count - 1 brings it into view.
            layout.wordsList.setSelection(layout.wordsAdapter.getCount() - 1);
            Log.d("new count " + layout.wordsList.getCount() + " and adapter " + layout.wordsAdapter.getCount());
            layout.closeKeyboardAndShowWordList();

            // Runs after the adapter has grown, so the counter includes the new word.
            layout.updateWordsCounter();

            return true;
        } else {
            return false;
        }
    }
}
