package com.quavavo.helpers;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.quavavo.activities.Dashboard;
import com.quavavo.utils.Log;

/**
 * Starts making the player's own deck from the dashboard: its picture comes from the gallery or
 * the camera through ImagePicker, and the result returns to Dashboard.onActivityResult. The
 * camera and storage are asked for first (request 101, as the deck card asks), and
 * Dashboard.onRequestPermissionsResult comes back here once they are granted.
 */
public class BuildOwnDeckPresenter {
    public static final int REQUEST_PICK_IMAGE = 19281;
    private static final int REQUEST_PERMISSIONS = 101;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Dashboard dashboard;

    public BuildOwnDeckPresenter(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    public void chooseImage() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(dashboard, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(dashboard, PERMISSIONS, REQUEST_PERMISSIONS);
                return;
            }
        }
        Intent pickIntent = ImagePicker.getPickImageIntent(dashboard);
        if (pickIntent == null) {
            Log.d("BuildOwnDeckPresenter: no app can pick or take a picture");
            return;
        }
        dashboard.startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
    }
}
