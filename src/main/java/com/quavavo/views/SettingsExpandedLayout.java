package com.quavavo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.quavavo.fragments.DashboardFragment;
import com.quavavo.helpers.GigyaHelper;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.wb.headsup.R;

/**
 * The settings card of a signed-in player: video recording on or off, and sign-out. The dashboard
 * opens it without claiming the overlay slot, so closing it leaves that slot alone.
 */
public class SettingsExpandedLayout extends DashboardOverlayCardLayout {

    public SettingsExpandedLayout(Context context, DashboardFragment dashboardFragment) {
        super(context, dashboardFragment);
    }

    public void createViewAndAnimate(LayoutInflater inflater, View settingsButton, RelativeLayout parentLayout) {
        createCard(inflater, parentLayout, R.string.settings_title, R.string.settings_text);

        // the settings go between the text and the Close button
        ViewGroup card = (ViewGroup) cardLayout;
        View settings = inflater.inflate(R.layout.settings_expanded, card, false);
        card.addView(settings, card.getChildCount() - 1);

        CompoundButton videoRecording = (CompoundButton) settings.findViewById(R.id.settings_video_recording_switch);
        videoRecording.setChecked(SharedPreferencesHelper.isVideoPlaybackEnabled());
        videoRecording.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesHelper.setVideoPlaybackEnabled(isChecked);
            }
        });

        settings.findViewById(R.id.settings_sign_out_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GigyaHelper.logout();
                close();
            }
        });
    }

    @Override
    void onClosed() {
        dashboardFragment.setSettingsCardNull();
    }
}
