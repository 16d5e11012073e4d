/*
 * Runs a park check-in by asking LocationHelper for a location. If DisneyParks places that
 * location inside any park, the Disney flag is enabled and, on a device with a primary account,
 * the user is pushed to Firebase. The result dialog then shows either way. A failed connection or
 * a declined location-settings prompt shows the failure dialog instead.
 */
package com.quavavo.views;

import android.app.Activity;
import android.location.Location;
import android.view.View;

import com.quavavo.billingutils.Security;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.location.DisneyParks;
import com.quavavo.location.LocationHelper;
import com.quavavo.model.FirebaseUser;

class DeckCheckLocationClickListener
        implements View.OnClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckCheckLocationClickListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onClick(View view) {
        // The first tries may use a recent cached fix; later ones ask for a fresh location.
        boolean useLastLocation = layout.disneyCheckInTrialCount < DashboardDeckExpandedLayout.DISNEY_CHECKIN_CACHE_TRY_COUNT;
        // The count rises on every tap. If the limit were 2, taps seeing counts 0 and 1 would
        // allow a cached fix, and the third and later taps would ask for a fresh one.
        layout.disneyCheckInTrialCount++;

        // The dashboard goes on with it after the permission and location settings questions.
        LocationHelper locationHelper = new LocationHelper();
        layout.dashboardFragment.getDashboard().getLocationRequestCache().set(locationHelper);
        // layout.context must be an Activity here and in the Firebase call, or the casts throw
        // ClassCastException.
        locationHelper.requestLocation((Activity) layout.context, useLastLocation, new LocationHelper.HULocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                boolean inside = DisneyParks.isLocationInsideAnyPark(location);
                if (inside) {
                    SharedPreferencesHelper.setDisneyEnabled(true);
                    // kept on the player's account, when the device has one
                    if (Security.getPrimaryAccountId() != null) {
                        FirebaseUser.updateToFireBase((Activity) layout.context);
                    }
                }
                // The dialog is shown for both outcomes, and inside decides which message it
                // gives.
                layout.showDisneyResultDialog(inside);
            }

            @Override
            public void onConnectionFailed() {
                layout.showDisneyLocationFailedDialog();
            }

            @Override
            public void onEnablingLocationServices() {
            }

            @Override
            public void onCancelingEnableLocationServices() {
                layout.showDisneyLocationFailedDialog();
            }
        });
    }
}
