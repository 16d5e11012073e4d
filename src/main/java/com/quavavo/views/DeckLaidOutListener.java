package com.quavavo.views;

import android.view.ViewTreeObserver;

class DeckLaidOutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {
    private DashboardDeckExpandedLayout layout;

    DeckLaidOutListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    @SuppressWarnings("deprecation")
    public void onGlobalLayout() {
        // Sizes and screen positions are known only once the card is laid out; runs once.
        layout.deckExpandedLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        DashboardDeckExpandedLayout.animateInFromThumbnail(layout, false);
    }
}
