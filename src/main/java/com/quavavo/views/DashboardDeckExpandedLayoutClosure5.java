package com.quavavo.views;

import android.view.View;

class DashboardDeckExpandedLayoutClosure5
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure5(DashboardDeckExpandedLayout layout) {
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
