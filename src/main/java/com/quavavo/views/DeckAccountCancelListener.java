/*
 * Dismisses the account-choice dialog without changing selectedPosition or starting a purchase.
 */
package com.quavavo.views;

import android.content.DialogInterface;

class DeckAccountCancelListener
        implements DialogInterface.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckAccountCancelListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
