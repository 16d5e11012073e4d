package com.quavavo.views;

import android.view.View;

class DeckCameraClickListener
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckCameraClickListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        // Until the picture comes back (Dashboard.onActivityResult) the card ignores play and
        // close taps.
        DashboardDeckExpandedLayout.holdForCamera(layout, true);
        layout.selectImage();
    }
}
