package com.quavavo.helpers;

import android.content.Intent;

import com.quavavo.activities.Dashboard;
import com.quavavo.utils.Log;

/**
 * Starts making the player's own deck from the dashboard: its picture comes from the gallery or
 * the camera through ImagePicker, and the result returns to Dashboard.onActivityResult.
 */
public class BuildOwnDeckPresenter {
    public static final int REQUEST_PICK_IMAGE = 19281;

    private final Dashboard dashboard;

    public BuildOwnDeckPresenter(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    public void chooseImage() {
        Intent pickIntent = ImagePicker.getPickImageIntent(dashboard);
        if (pickIntent == null) {
            Log.d("BuildOwnDeckPresenter: no app can pick or take a picture");
            return;
        }
        dashboard.startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
    }
}
