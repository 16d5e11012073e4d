/*
 * Handles a drag-and-drop reorder in the own-words list. It moves the word in the adapter, in the
 * list's check state and in the layout's word list, then saves the new order under the preferences
 * key of the deck being built.
 */
package com.quavavo.views;

import android.util.Log;

import com.quavavo.db.SystemDB;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.model.Word;
import com.mobeta.android.dslv.DragSortListView;
import com.wb.headsup.R;

class DeckWordDropListener
        implements DragSortListView.DropListener {
    private DashboardDeckExpandedLayout layout;

    DeckWordDropListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void drop(int iFrom, int iTo) {
        // A drop at the starting position changes nothing and saves nothing.
        if (iFrom != iTo) {
            DragSortListView listView = layout.getListView();
            Word word = layout.wordsAdapter.getItem(iFrom);
            layout.wordsAdapter.remove(word);
            layout.wordsAdapter.insert(word, iTo);
            listView.moveCheckState(iFrom, iTo);
            Log.d("DSLV", "Selected item is " + listView.getCheckedItemPosition());

            // One particular deck title, from a string resource, selects a separate preferences
            // key, so that deck's own words are stored apart from the general build-your-own deck.
            boolean isCheerios = layout.deck.getTitle().equals(layout.context.getString(R.string.cheerios_deck_title));

            // Keeps layout.words in the adapter's order; example: moving 0 to 2 in [a, b, c] gives
            // [b, c, a] in both.
            layout.words.remove(iFrom);
            layout.words.add(iTo, word);
            SharedPreferencesHelper.setOwnWordsForDeck(isCheerios ? SystemDB.CHEERIOS_BUILD_OWN_DECK : SystemDB.BUILD_OWN_DECK, layout.words);
        }
    }
}
