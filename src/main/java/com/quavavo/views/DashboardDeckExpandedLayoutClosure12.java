package com.quavavo.views;

import android.view.View;

class DashboardDeckExpandedLayoutClosure12
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure12(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        layout.closeDescriptionTextView();
        layout.setCustomizeButtonsShown(true);
    }
}
