/*
 * Runs when the expanded deck card has reached its thumbnail and builds the second stage of
 * opening it. Unless zooming in, the thumbnail hides, the shader fades in, and the card scales,
 * slides and optionally unrotates back to its own place. Then each face of the card turns about
 * its vertical axis after the move's delay: the description face turns to 0° and shows, and the
 * cover faces turn to 180° and vanish. One AnimatorSet plays every animator, plays the flip sound
 * when it starts and restores the card's click listeners when it ends.
 */
package com.quavavo.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;

class DeckToCenterAnimatorListener
        implements Animator.AnimatorListener {
    private DashboardDeckExpandedLayout layout;
    private boolean zoomIn;
    private boolean rotate;

    DeckToCenterAnimatorListener(DashboardDeckExpandedLayout layout, boolean zoomIn, boolean rotate) {
        this.layout = layout;
        this.zoomIn = zoomIn;
        this.rotate = rotate;
    }

    public void onAnimationCancel(Animator animator) {
    }

    /**
     * The card now sits on its thumbnail (or, zooming in, already in place): it grows back to its
     * own place, then turns from its cover to its description, the reverse of
     * animateExpandedCardToThumbnail; its buttons work once it has turned.
     */
    public void onAnimationEnd(Animator animator) {
        ArrayList<Animator> animatorList = new ArrayList<>();
        // Stays 0 when zooming in, so the turn starts at once; otherwise it becomes the full
        // ANIMATION_DURATION, so the turn waits for the move back to finish.
        int flipDelay = 0;

        if (!zoomIn) {
            layout.deckThumbnailLayout.setVisibility(View.INVISIBLE);
            layout.dashboardFragment.animateShaderIn(DashboardDeckExpandedLayout.ANIMATION_DURATION);
            View flipper = layout.deckExpandedViewFlipper;
            // Each target is the identity value (scale 1, offset 0), which undoes the shrink onto
            // the thumbnail; ObjectAnimator starts from the view's current value.
            animatorList.add(ObjectAnimator.ofFloat(flipper, "scaleX", 1f).setDuration(DashboardDeckExpandedLayout.ANIMATION_DURATION));
            animatorList.add(ObjectAnimator.ofFloat(flipper, "scaleY", 1f).setDuration(DashboardDeckExpandedLayout.ANIMATION_DURATION));
            animatorList.add(ObjectAnimator.ofFloat(flipper, "translationX", 0f).setDuration(DashboardDeckExpandedLayout.ANIMATION_DURATION));
            animatorList.add(ObjectAnimator.ofFloat(flipper, "translationY", 0f).setDuration(DashboardDeckExpandedLayout.ANIMATION_DURATION));
            // Rotation is reset only when the caller asks for it; otherwise the view keeps
            // whatever rotation it has.
            if (rotate) {
                animatorList.add(ObjectAnimator.ofFloat(flipper, "rotation", 0f).setDuration(DashboardDeckExpandedLayout.ANIMATION_DURATION));
            }
            flipDelay = DashboardDeckExpandedLayout.ANIMATION_DURATION;
        }

        // The description face ends at rotationY 0 with alpha 1, and every cover face ends at 180
        // with alpha 0, so after the turn only the description shows.
        addTurn(animatorList, layout.deckExpandedFlippedLayout, 0f, 1f, flipDelay);
        addTurn(animatorList, layout.deckExpandedCoverImage, 180f, 0f, flipDelay);
        addTurn(animatorList, layout.mysteryStripeImg, 180f, 0f, flipDelay);
        addTurn(animatorList, layout.deckExpandedCoverImageCustom, 180f, 0f, flipDelay);
        addTurn(animatorList, layout.buildOwnDeckTitle, 180f, 0f, flipDelay);
        addTurn(animatorList, layout.buildOwnDeckBorder, 180f, 0f, flipDelay);

        AnimatorSet animatorSet = new AnimatorSet();
        // playTogether starts all animators at once; only the start delays set above and in
        // addTurn give the order of move first, then turn, then alpha jump.
        animatorSet.playTogether(animatorList);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                layout.dashboardFragment.playSound(layout.dashboardFragment.deckFlipSoundId);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only after the whole set has finished, including the delayed turns and
                // alpha jumps.
                layout.setClickListeners();
            }
        });
        animatorSet.start();
    }

    // Turns a face of the card about its vertical axis; its alpha changes halfway, when it is edge-on.
    private static void addTurn(ArrayList<Animator> animatorList, View view, float rotationY, float alpha, int delay) {
        // A null face adds no animators, and the others still turn.
        if (view == null) {
            return;
        }
        // Example: with delay 0 the turn runs over FLIP_ANIMATION_DURATION and the alpha jumps at
        // FLIP_ANIMATION_WAIT_TIME; with delay ANIMATION_DURATION both events shift later by that
        // amount.
        ObjectAnimator turn = ObjectAnimator.ofFloat(view, "rotationY", rotationY).setDuration(DashboardDeckExpandedLayout.FLIP_ANIMATION_DURATION);
        turn.setStartDelay(delay);
        // A duration of 0 makes the alpha change an instant jump rather than a fade.
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", alpha).setDuration(0);
        fade.setStartDelay(delay + DashboardDeckExpandedLayout.FLIP_ANIMATION_WAIT_TIME);
        animatorList.add(turn);
        animatorList.add(fade);
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
    }
}
