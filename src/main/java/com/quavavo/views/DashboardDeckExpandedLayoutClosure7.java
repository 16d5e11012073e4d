package com.quavavo.views;

import android.view.View;

class DashboardDeckExpandedLayoutClosure7
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure7(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        layout.playGame();
    }
}
