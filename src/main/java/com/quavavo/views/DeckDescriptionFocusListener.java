/*
 * Ends description editing when the field loses focus, so leaving the field by any route closes it
 * the same way the Done key does.
 */
package com.quavavo.views;

import android.view.View;

class DeckDescriptionFocusListener
        implements View.OnFocusChangeListener {
    private DashboardDeckExpandedLayout layout;

    DeckDescriptionFocusListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            layout.closeDescriptionTextView();
        }
    }
}
