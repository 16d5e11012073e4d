package com.quavavo.views;

import android.view.View;

class DashboardDeckExpandedLayoutClosure9
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure9(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        layout.playGame();
    }
}
