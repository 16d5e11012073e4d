package com.quavavo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavavo.fragments.DashboardFragment;
import com.wb.headsup.R;

/**
 * The settings card of a signed-in player. The dashboard opens it without claiming the overlay
 * slot, so closing it leaves that slot alone.
 */
public class SettingsExpandedLayout extends DashboardOverlayCardLayout {

    public SettingsExpandedLayout(Context context, DashboardFragment dashboardFragment) {
        super(context, dashboardFragment);
    }

    public void createViewAndAnimate(LayoutInflater inflater, View settingsButton, RelativeLayout parentLayout) {
        createCard(inflater, parentLayout, R.string.settings_title, R.string.settings_text);
    }

    @Override
    void onClosed() {
        dashboardFragment.setSettingsCardNull();
    }
}
