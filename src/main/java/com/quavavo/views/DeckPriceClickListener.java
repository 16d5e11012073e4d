/*
 * Handles a tap on the expanded deck card's price button: it plays the purchase sound, then has
 * the layout check for an account.
 */
package com.quavavo.views;

import android.view.View;

class DeckPriceClickListener
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckPriceClickListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        layout.dashboardFragment.playSound(layout.dashboardFragment.iapPurchaseSoundId);
        layout.checkForAccount();
    }
}
