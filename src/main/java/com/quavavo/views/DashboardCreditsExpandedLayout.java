/*
 * Opens the credits card through the shared overlay card base class. The fragment's open sound
 * plays as the card is built, and its close sound plays once the card has been removed.
 */
package com.quavavo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavavo.fragments.DashboardFragment;
import com.wb.headsup.R;

/**
 * The credits card, with its open and close sounds.
 */
public class DashboardCreditsExpandedLayout extends DashboardOverlayCardLayout {

    public DashboardCreditsExpandedLayout(Context context, DashboardFragment dashboardFragment) {
        super(context, dashboardFragment);
    }

    public void createViewAndAnimate(LayoutInflater inflater, View creditsCard, RelativeLayout parentLayout) {
        // The sound is played before createCard, so it starts together with the grow-in animation.
        dashboardFragment.playSound(dashboardFragment.creditsOpenSoundId);
        createCard(inflater, parentLayout, R.string.credits_title, R.string.credits_text);
    }

    @Override
    void onClosed() {
        // onClosed runs only after the close animation has ended and the card views are removed,
        // so this sound marks the card's disappearance.
        dashboardFragment.playSound(dashboardFragment.creditsCloseSoundId);
        dashboardFragment.setHasAnExpandedLayout(false);
        dashboardFragment.setCreditsCardNull();
    }
}
