package com.quavavo.views;

import android.view.View;

class DashboardDeckExpandedLayoutClosure16
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure16(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        if (layout.canAddMoreWords()) {
            layout.animateInBuildOwnDeck(DashboardDeckExpandedLayout.CARD_STACKING.SHOW_TEXT_ENTRY, false);
        }
    }
}
