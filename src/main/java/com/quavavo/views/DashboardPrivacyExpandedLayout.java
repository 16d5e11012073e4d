/*
 * Shows the privacy card with a yes and a no button. Either answer records the choice through
 * GigyaHelper.grantConsent, passes it to setAccountInfo, and then closes the card with the base
 * class's shrink animation. The fragment's state is reset only in onClosed, after that animation
 * ends.
 */
package com.quavavo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavavo.fragments.DashboardFragment;
import com.quavavo.helpers.GigyaHelper;
import com.wb.headsup.R;

/**
 * The privacy card: asks the player for consent to personalised data use, keeps the answer
 * through GigyaHelper.grantConsent and sends it to the consent backend as the marketing consent.
 */
public class DashboardPrivacyExpandedLayout extends DashboardOverlayCardLayout {
    boolean isInDashboard;

    public DashboardPrivacyExpandedLayout(Context context, DashboardFragment dashboardFragment) {
        super(context, dashboardFragment);
    }

    public void createViewAndAnimate(LayoutInflater inflater, View privacyCard, RelativeLayout parentLayout, boolean isInDashboard) {
        // Stored on every call, before the card is built.
        this.isInDashboard = isInDashboard;
        createCard(inflater, parentLayout, R.string.privacy_title, R.string.privacy_text);
        // showChoice looks up its buttons in cardLayout, so it must follow createCard.
        showChoice(R.string.privacy_consent_yes, R.string.privacy_consent_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GigyaHelper.grantConsent(true);
                // Both answers pass true as the second argument. Only the last argument, the
                // answer itself, differs between yes and no.
                GigyaHelper.setAccountInfo(context, true, true);
                // close is called after the answer is saved, so the card animates away whichever
                // button was pressed.
                close();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GigyaHelper.grantConsent(false);
                GigyaHelper.setAccountInfo(context, true, false);
                close();
            }
        });
    }

    @Override
    void onClosed() {
        dashboardFragment.setHasAnExpandedLayout(false);
        dashboardFragment.setPrivacyCardNull();
    }
}
