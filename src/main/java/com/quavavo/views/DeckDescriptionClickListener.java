/*
 * A tap on the description closes the expanded card to its thumbnail. This happens only in
 * ORIGINAL mode and while mForCamera is unset; at any other time the tap is ignored.
 */
package com.quavavo.views;

import android.view.View;

class DeckDescriptionClickListener
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckDescriptionClickListener(DashboardDeckExpandedLayout layout) {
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
