package com.quavavo.views;

import android.content.DialogInterface;

class DashboardDeckExpandedLayoutClosure23
        implements DialogInterface.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure23(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
