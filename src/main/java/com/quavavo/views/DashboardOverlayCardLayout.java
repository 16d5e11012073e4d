package com.quavavo.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavo.fragments.DashboardFragment;
import com.wb.headsup.R;

/**
 * What the legal, privacy, settings and credits cards share, after
 * DashboardEllenVideoExpandedLayout: the card lies over the dashboard in a full-size layer of
 * parentLayout and grows in while the shade fades in; its Close button shrinks it away, removes
 * the layer and tells the subclass, which frees the dashboard for the next overlay.
 */
abstract class DashboardOverlayCardLayout {
    private static final int ANIMATION_DURATION = 600;

    Context context;
    DashboardFragment dashboardFragment;
    RelativeLayout parentLayout;
    RelativeLayout centerLayout;
    View cardLayout;

    DashboardOverlayCardLayout(Context context, DashboardFragment dashboardFragment) {
        this.context = context;
        this.dashboardFragment = dashboardFragment;
    }

    final void createCard(LayoutInflater inflater, RelativeLayout parentLayout, int titleId, int textId) {
        this.parentLayout = parentLayout;

        centerLayout = new RelativeLayout(context);
        centerLayout.setGravity(Gravity.CENTER);
        // Taps beside the card stay on the overlay and do not reach the dashboard below.
        centerLayout.setClickable(true);
        parentLayout.addView(centerLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        cardLayout = inflater.inflate(R.layout.dashboard_overlay_card, centerLayout, false);
        centerLayout.addView(cardLayout);
        ((TextView) cardLayout.findViewById(R.id.overlay_card_title)).setText(titleId);
        ((TextView) cardLayout.findViewById(R.id.overlay_card_text)).setText(textId);
        cardLayout.findViewById(R.id.overlay_card_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        dashboardFragment.animateShaderIn(ANIMATION_DURATION);
        cardLayout.setScaleX(0.5f);
        cardLayout.setScaleY(0.5f);
        cardLayout.setAlpha(0f);
        animateCard(1f, 1f, null);
    }

    /** The optional pair of buttons under the text, for a card that asks for a choice. */
    final void showChoice(int yesTextId, int noTextId, View.OnClickListener yes, View.OnClickListener no) {
        Button yesButton = (Button) cardLayout.findViewById(R.id.overlay_card_yes);
        Button noButton = (Button) cardLayout.findViewById(R.id.overlay_card_no);
        yesButton.setText(yesTextId);
        noButton.setText(noTextId);
        yesButton.setOnClickListener(yes);
        noButton.setOnClickListener(no);
        yesButton.setVisibility(View.VISIBLE);
        noButton.setVisibility(View.VISIBLE);
    }

    public void close() {
        cardLayout.setClickable(false);
        dashboardFragment.animateShaderOut(ANIMATION_DURATION, 0);
        animateCard(0.5f, 0f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                centerLayout.removeView(cardLayout);
                parentLayout.removeView(centerLayout);
                onClosed();
            }
        });
    }

    /** Called once the card is gone. */
    abstract void onClosed();

    private void animateCard(float scale, float alpha, Animator.AnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(cardLayout, "scaleX", scale),
                ObjectAnimator.ofFloat(cardLayout, "scaleY", scale),
                ObjectAnimator.ofFloat(cardLayout, "alpha", alpha));
        animatorSet.setDuration(ANIMATION_DURATION);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }
}
