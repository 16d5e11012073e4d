/*
 * Ends description editing when the keyboard's Done action fires. Returning true consumes that
 * action; any other action returns false, so the default handling still runs.
 */
package com.quavavo.views;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DeckDescriptionEditorListener
        implements TextView.OnEditorActionListener {
    private DashboardDeckExpandedLayout layout;

    DeckDescriptionEditorListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            layout.closeDescriptionTextView();
            return true;
        }
        return false;
    }
}
