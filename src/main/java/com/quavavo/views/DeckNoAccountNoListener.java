/*
 * Handles the negative button of the dialog that DeckAccountOkListener opens when no listed
 * account was chosen, by running checkForAccount again.
 */
package com.quavavo.views;

import android.content.DialogInterface;

class DeckNoAccountNoListener
        implements DialogInterface.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckNoAccountNoListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    // No: back to choosing an account.
    public void onClick(DialogInterface dialog, int which) {
        layout.checkForAccount();
    }
}
