package com.quavavo.views;

import android.view.View;

class DashboardDeckExpandedLayoutClosure6
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure6(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        if (layout.mForCamera)
            return;
        layout.animateExpandedCardToThumbnail(true, false);
    }
}
