package com.quavavo.views;

import android.view.View;

import com.wb.headsup.R;

class DeckCustomizeClickListener
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckCustomizeClickListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        // The Cheerios card has no picture or description to edit: customizing is its word list.
        if (layout.deck.getTitle().equals(layout.context.getString(R.string.cheerios_deck_title))) {
            layout.animateInBuildOwnDeck(DashboardDeckExpandedLayout.CARD_STACKING.SHOW_WORD_LIST, false);
        } else {
            layout.setCustomizeButtonsShown(false);
        }
    }
}
