/*
 * Shows the legal card through the shared overlay card base class and makes the links in its text
 * tappable. Closing the card clears the fragment's expanded-layout flag and its legal card
 * reference.
 */
package com.quavavo.views;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavo.fragments.DashboardFragment;
import com.wb.headsup.R;

/**
 * The legal card: the terms of service and privacy policy, with their links.
 */
public class DashboardLegalJargonExpandedLayout extends DashboardOverlayCardLayout {

    public DashboardLegalJargonExpandedLayout(Context context, DashboardFragment dashboardFragment) {
        super(context, dashboardFragment);
    }

    public void createViewAndAnimate(LayoutInflater inflater, View legalJargonCard, RelativeLayout parentLayout) {
        // createCard must come first, because it inflates cardLayout and the next line looks up
        // the text view inside it.
        createCard(inflater, parentLayout, R.string.legal_jargon_title, R.string.legal_jargon_text);
        ((TextView) cardLayout.findViewById(R.id.overlay_card_text)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    void onClosed() {
        dashboardFragment.setHasAnExpandedLayout(false);
        dashboardFragment.setJargonsCardNull();
    }
}
