package com.quavavo.views;

import android.content.DialogInterface;

class DashboardDeckExpandedLayoutClosure20
        implements DialogInterface.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure20(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
