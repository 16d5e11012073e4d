/*
 * Closes the check-in result dialog. If the Disney flag is now enabled, the card switches to play
 * mode and the dashboard fragment runs checkAndDoDeckMove.
 */
package com.quavavo.views;

import android.content.DialogInterface;

import com.quavavo.helpers.SharedPreferencesHelper;

class DeckCheckInResultOkListener
        implements DialogInterface.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckCheckInResultOkListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The flag is read again here, so a failed check-in only dismisses the dialog.
        if (SharedPreferencesHelper.isDisneyEnabled()) {
            layout.setPlayMode();
            layout.dashboardFragment.checkAndDoDeckMove();
        }
    }
}
