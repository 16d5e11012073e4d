/*
 * Does what DeckPlayClickListener does: both listeners only call playGame, so either button starts
 * the same game.
 */
package com.quavavo.views;

import android.view.View;

class DeckPlayCustomClickListener
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckPlayCustomClickListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        layout.playGame();
    }
}
