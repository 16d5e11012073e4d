package com.quavavo.views;

import android.content.DialogInterface;

class DashboardDeckExpandedLayoutClosure25
        implements DialogInterface.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure25(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    // No: back to choosing an account.
    public void onClick(DialogInterface dialog, int which) {
        layout.checkForAccount();
    }
}
