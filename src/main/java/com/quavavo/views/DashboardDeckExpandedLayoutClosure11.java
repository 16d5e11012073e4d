package com.quavavo.views;

import android.view.View;

class DashboardDeckExpandedLayoutClosure11
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure11(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        layout.animateInBuildOwnDeck(DashboardDeckExpandedLayout.CARD_STACKING.SHOW_WORD_LIST, false);
    }
}
