package com.quavavo.views;

import android.view.View;

class DashboardDeckExpandedLayoutClosure13
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure13(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        // Until the picture comes back (Dashboard.onActivityResult) the card ignores play and
        // close taps.
        DashboardDeckExpandedLayout.access$3800(layout, true);
        layout.selectImage();
    }
}
