/*
 * Handles the video button. When consent is not required it shows a video ad at once; otherwise it
 * closes the card to its thumbnail with both flags true, so the privacy card opens afterwards.
 */
package com.quavavo.views;

import android.view.View;

import com.quavavo.helpers.GigyaHelper;

class DeckVideoClickListener
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckVideoClickListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        if (GigyaHelper.consentNotRequired()) {
            layout.dashboardFragment.getDashboard().showVideoAd();
        } else {
            layout.animateExpandedCardToThumbnail(true, true);
        }
    }
}
