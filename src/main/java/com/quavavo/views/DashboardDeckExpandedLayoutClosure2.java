package com.quavavo.views;

import android.view.View;

class DashboardDeckExpandedLayoutClosure2
        implements View.OnFocusChangeListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure2(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            layout.closeDescriptionTextView();
        }
    }
}
