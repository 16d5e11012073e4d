/*
 * Ends description editing and shows the customize buttons again, undoing the hiding done by
 * DeckCustomizeClickListener.
 */
package com.quavavo.views;

import android.view.View;

class DeckDoneClickListener
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckDoneClickListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        layout.closeDescriptionTextView();
        layout.setCustomizeButtonsShown(true);
    }
}
