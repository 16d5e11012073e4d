/*
 * Shrinks the expanded deck card back to its thumbnail. While mForCamera is set, the tap is
 * ignored.
 */
package com.quavavo.views;

import android.view.View;

class DeckBackClickListener
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckBackClickListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        if (layout.mForCamera)
            return;
        layout.animateExpandedCardToThumbnail(true, false);
    }
}
