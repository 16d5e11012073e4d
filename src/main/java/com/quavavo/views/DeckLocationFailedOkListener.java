/*
 * Only dismisses the location-failure dialog. The check-in count is kept, so a later tap may ask
 * for a fresh fix.
 */
package com.quavavo.views;

import android.content.DialogInterface;

class DeckLocationFailedOkListener
        implements DialogInterface.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckLocationFailedOkListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
