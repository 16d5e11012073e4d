/*
 * Opens the build-own-deck view at its word-list stage, passing false just as the add-cards tap
 * does.
 */
package com.quavavo.views;

import android.view.View;

class DeckEditClickListener
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckEditClickListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        layout.animateInBuildOwnDeck(DashboardDeckExpandedLayout.CARD_STACKING.SHOW_WORD_LIST, false);
    }
}
