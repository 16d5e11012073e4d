/*
 * Handles the positive button of the same no-account dialog by going straight to the purchase,
 * without saving a new selected account name.
 */
package com.quavavo.views;

import android.content.DialogInterface;

class DeckNoAccountYesListener
        implements DialogInterface.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckNoAccountYesListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    // Yes: buy without any of the listed accounts.
    public void onClick(DialogInterface dialog, int which) {
        layout.goForPurchase();
    }
}
