/*
 * Runs when a card-stacking animation of the expanded deck layout ends. For the SHOW_TEXT_ENTRY
 * stacking it focuses the word entry and asks the input method to show the soft keyboard. If the
 * constructor flag asks for it, the listener then sends the expanded card back to its thumbnail.
 */
package com.quavavo.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class DeckStackingAnimatorListener extends AnimatorListenerAdapter {
    private DashboardDeckExpandedLayout layout;
    private DashboardDeckExpandedLayout.CARD_STACKING type;
    private boolean toThumbnailAfter;

    DeckStackingAnimatorListener(DashboardDeckExpandedLayout layout, DashboardDeckExpandedLayout.CARD_STACKING type, boolean toThumbnailAfter) {
        this.layout = layout;
        this.type = type;
        this.toThumbnailAfter = toThumbnailAfter;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (type == DashboardDeckExpandedLayout.CARD_STACKING.SHOW_TEXT_ENTRY) {
            // Focus is requested first because showSoftInput works on the view that takes the
            // input.
            layout.textEntry.requestFocus();
            ((InputMethodManager) layout.dashboardFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(
                            layout.textEntry,
                            InputMethodManager.SHOW_IMPLICIT);
        }

        // The card goes back to its thumbnail from here, so that only starts once the stacking
        // animation has finished.
        if (toThumbnailAfter)
            layout.animateExpandedCardToThumbnail(true, false);
    }

}
