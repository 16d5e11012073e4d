/*
 * Opens the text-entry stage of building an own deck, but only while canAddMoreWords allows it. At
 * any other time the tap does nothing.
 */
package com.quavavo.views;

import android.view.View;

class DeckAddCardsClickListener
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckAddCardsClickListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        if (layout.canAddMoreWords()) {
            layout.animateInBuildOwnDeck(DashboardDeckExpandedLayout.CARD_STACKING.SHOW_TEXT_ENTRY, false);
        }
    }
}
