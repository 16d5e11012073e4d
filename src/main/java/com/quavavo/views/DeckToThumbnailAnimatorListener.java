/*
 * Finishes closing the expanded deck card once it has shrunk onto its thumbnail. When returning to
 * the main screen, it shows the thumbnail again, detaches the expanded views, plays the put-back
 * sound and clears the fragment's expanded flag. 150 ms later it posts a runnable that reads this
 * listener's layout and showPrivacyAfter fields to decide whether to open the privacy card.
 */
package com.quavavo.views;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;

class DeckToThumbnailAnimatorListener
        implements Animator.AnimatorListener {
    final DashboardDeckExpandedLayout layout;
    private boolean backToMain;
    final boolean showPrivacyAfter;

    DeckToThumbnailAnimatorListener(DashboardDeckExpandedLayout layout, boolean backToMain, boolean showPrivacyAfter) {
        this.layout = layout;
        this.backToMain = backToMain;
        this.showPrivacyAfter = showPrivacyAfter;
    }


    public void onAnimationCancel(Animator animator) {

    }

    public void onAnimationEnd(Animator animator) {
        if (backToMain) {
            layout.deckThumbnailLayout.setVisibility(View.VISIBLE);
            // The expanded layout leaves the center layout first, and then the center layout
            // leaves the parent.
            layout.centerLayout.removeView(layout.deckExpandedLayout);
            layout.parentLayout.removeView(layout.centerLayout);
            layout.dashboardFragment.playSound(layout.dashboardFragment.deckPutBackSoundId);

            layout.dashboardFragment.setHasAnExpandedLayout(false);
            (new Handler()).postDelayed(new DeckShowPrivacyRunnable(this), 150L);
        }
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
    }
}
