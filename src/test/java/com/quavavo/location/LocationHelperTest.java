/*
 * Drives LocationHelper.requestLocation against the PlayServicesHost shadows and records what
 * reaches its listener in reported. Each test builds an activity and requests a location. It then
 * idles the main looper so that the connection callback posted by Client.connect runs. Where a
 * fresh fix is wanted, the test also answers the settings check. The tests cover delivery of a
 * fresh fix and the cleanup after it, the permission request, the age limit on a kept fix, and how
 * failures are reported.
 */
package com.quavavo.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesHost.Available.class, PlayServicesHost.Builder.class, PlayServicesHost.LastFix.class})
public class LocationHelperTest {
    // Holds fixes and the "failed" marker in the order they arrive; callbacks about enabling
    // location services are not recorded.
    private final List<Object> reported = new ArrayList<>();

    private final LocationHelper.HULocationListener listener = new LocationHelper.HULocationListener() {
        @Override public void onLocationChanged(Location location) { reported.add(location); }
        @Override public void onConnectionFailed() { reported.add("failed"); }
        @Override public void onEnablingLocationServices() { }
        @Override public void onCancelingEnableLocationServices() { }
    };

    @Before
    public void setUp() {
        // lastLocation is static, so a kept fix from an earlier test is cleared; fine location is
        // granted by default and one test denies it.
        PlayServicesHost.lastLocation = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    // Requests with false as the second argument and idles so the posted onConnected runs and the
    // settings check is enqueued. It then answers that check with SUCCESS and idles again, so that
    // the helper can go on to ask for updates.
    private Activity requestFreshFix() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new LocationHelper().requestLocation(activity, false, listener);
        shadowOf(Looper.getMainLooper()).idle();
        PlayServicesHost.answerSettings(LocationSettingsStatusCodes.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aFreshFixReachesTheListenerAndStopsTheUpdatesItRegistered() {
        requestFreshFix();
        // One request connects the client exactly once.
        assertEquals(1, PlayServicesHost.client.connects);
        // A progress dialog is up while the fix is awaited.
        assertNotNull(ShadowProgressDialog.getLatestDialog());

        LocationListener registered = PlayServicesHost.giveLocation(33.81, -117.92);

        assertEquals(1, reported.size());
        assertEquals(33.81, ((Location) reported.get(0)).getLatitude(), 1e-9);
        // The last recorded call must carry the very listener that received the fix, so the helper
        // removes exactly the updates it registered.
        Object removal = PlayServicesHost.client.calls.get(PlayServicesHost.client.calls.size() - 1);
        assertSame(registered, PlayServicesHost.field(removal, LocationListener.class));
        // After the fix the client is disconnected and the dialog is dismissed.
        assertFalse(PlayServicesHost.client.connected);
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());

        // A second delivery through the holders still recorded in calls must not reach the
        // listener, so the count stays at 1.
        PlayServicesHost.giveLocation(28.4, -81.58);
        assertEquals(1, reported.size());
    }

    @Test
    public void withoutLocationPermissionItAsksForFineLocationWithRequest101() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = requestFreshFix();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission request uses request code 101 and asks for ACCESS_FINE_LOCATION first.
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Only the settings check was recorded; without the permission no update request follows
        // it.
        assertEquals(1, PlayServicesHost.client.calls.size());
    }

    @Test
    public void aFixKeptUnderAMinuteIsReportedAtOnceAnOlderOneAsksForAFreshFix() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fix 30000 ms old, under one minute, is reported at once: nothing is enqueued and the
        // client is not left connected.
        PlayServicesHost.lastLocation = PlayServicesHost.location(21.34, -158.123, System.currentTimeMillis() - 30000);
        new LocationHelper().requestLocation(activity, true, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(PlayServicesHost.lastLocation), reported);
        assertEquals(0, PlayServicesHost.client.calls.size());
        assertFalse(PlayServicesHost.client.connected);

        // At 120000 ms, two minutes, the kept fix is not reported (the count stays 1), and the
        // settings check is enqueued as for a fresh fix.
        PlayServicesHost.lastLocation = PlayServicesHost.location(21.34, -158.123, System.currentTimeMillis() - 120000);
        new LocationHelper().requestLocation(activity, true, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reported.size());
        assertEquals(1, PlayServicesHost.client.calls.size());
    }

    @Test
    public void aFailedConnectionIsReportedToTheListener() {
        // The next client built takes this failure, and its connect posts onConnectionFailed
        // instead of onConnected.
        PlayServicesHost.failNextConnection = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new LocationHelper().requestLocation(activity, true, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed"), reported);

        // so are location settings that can't be changed, and the client lets go
        reported.clear();
        // failNextConnection was cleared by the previous build, so this client connects and the
        // failure comes from the settings answer instead.
        new LocationHelper().requestLocation(activity, false, listener);
        shadowOf(Looper.getMainLooper()).idle();
        PlayServicesHost.answerSettings(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed"), reported);
        assertFalse(PlayServicesHost.client.connected);
    }
}
