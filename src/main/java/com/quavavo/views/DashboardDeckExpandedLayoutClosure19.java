package com.quavavo.views;

import android.content.DialogInterface;

import com.quavavo.helpers.SharedPreferencesHelper;

class DashboardDeckExpandedLayoutClosure19
        implements DialogInterface.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure19(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (SharedPreferencesHelper.isDisneyEnabled()) {
            layout.setPlayMode();
            layout.dashboardFragment.checkAndDoDeckMove();
        }
    }
}
