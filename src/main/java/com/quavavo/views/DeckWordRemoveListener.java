/*
 * Handles a removal in the own-words list. The word at the given position leaves the adapter and
 * the list's check state, it is removed from the deck's saved words, and the words counter
 * updates.
 */
package com.quavavo.views;

import com.quavavo.db.SystemDB;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.model.Word;
import com.quavavo.utils.Log;
import com.mobeta.android.dslv.DragSortListView;
import com.wb.headsup.R;

class DeckWordRemoveListener
        implements DragSortListView.RemoveListener {
    private DashboardDeckExpandedLayout layout;

    DeckWordRemoveListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void remove(int which) {

        // The deck's title chooses the preferences key, by the same test the drop listener uses,
        // so removals reach the list that drops and entries write.
        final boolean isCheerios = layout.deck.getTitle().equals(layout.context.getString(R.string.cheerios_deck_title));


        DragSortListView list = layout.getListView();
        Word item = layout.wordsAdapter.getItem(which);
        layout.wordsAdapter.remove(item);
        list.removeCheckState(which);
        list.removeItem(which);
        Log.d("Delete Word" + item.toString());
        SharedPreferencesHelper.removeWordFromDeck(isCheerios ? SystemDB.CHEERIOS_BUILD_OWN_DECK : SystemDB.BUILD_OWN_DECK,  item);

        // Runs after the adapter has shrunk, so the count excludes the removed word.
        layout.updateWordsCounter();
    }
}
