package com.quavavo.views;

import android.view.View;

class DashboardDeckExpandedLayoutClosure15
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure15(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        layout.animateInBuildOwnDeck(DashboardDeckExpandedLayout.CARD_STACKING.ORIGINAL, false);
    }
}
