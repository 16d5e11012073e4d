/*
 * Handles a tap on the pull-down control by animating the build-your-own-deck view in, with the
 * ORIGINAL card stacking.
 */
package com.quavavo.views;

import android.view.View;

class DeckPullDownClickListener
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckPullDownClickListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        layout.animateInBuildOwnDeck(DashboardDeckExpandedLayout.CARD_STACKING.ORIGINAL, false);
    }
}
