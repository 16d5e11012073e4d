/*
 * Play button of the expanded deck card, which hands the tap straight to the layout's playGame.
 */
package com.quavavo.views;

import android.view.View;

class DeckPlayClickListener
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckPlayClickListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        layout.playGame();
    }
}
