package com.quavavo.views;

import android.view.View;

class DashboardDeckExpandedLayoutClosure14
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure14(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        layout.dashboardFragment.playSound(layout.dashboardFragment.iapPurchaseSoundId);
        layout.checkForAccount();
    }
}
