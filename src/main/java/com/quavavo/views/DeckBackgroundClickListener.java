/*
 * On a tap beside the card, closes the expanded card to its thumbnail. This happens only in
 * ORIGINAL mode and while mForCamera is unset, so taps during customizing or while a picture is
 * pending do nothing.
 */
package com.quavavo.views;

import android.view.View;

class DeckBackgroundClickListener
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckBackgroundClickListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        if (layout.mForCamera)
            return;
        if (layout.customizeMode == DashboardDeckExpandedLayout.CARD_STACKING.ORIGINAL) {
            layout.animateExpandedCardToThumbnail(true, false);
        }

    }
}
