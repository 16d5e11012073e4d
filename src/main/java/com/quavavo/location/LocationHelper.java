/*
 * Gets a single device location from the Google Play services fused provider and hands it to an
 * HULocationListener. requestLocation stores the activity and listener and starts connecting a
 * GoogleApiClient. onConnected either delivers a recent cached fix or builds a request and checks
 * location settings. onResult then asks for updates, shows the settings dialog, or reports
 * failure. The first fix delivered, or any failure, ends the request through stopLocationUpdates,
 * which clears the client, the listener and the spinner. When permission or settings wait on the
 * user, the activity must later call resumeLocationRequest to continue.
 */
package com.quavavo.location;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationHelper implements
		ConnectionCallbacks, OnConnectionFailedListener, ResultCallback<LocationSettingsResult> {

    public interface HULocationListener {

        void onLocationChanged(Location location);
        void onConnectionFailed();

        void onEnablingLocationServices();
        void onCancelingEnableLocationServices();
    }

    /**
     * Set on each public requestLocation call; false forces a fresh fix even if a recent one
     * exists.
     */
    private boolean useLastLocation = true;

    public void requestLocation(Activity activity, boolean useLastLocation, HULocationListener locationListener) {
        this.useLastLocation = useLastLocation;
        requestLocation(activity, locationListener, true);
    }

	/**
	 * 60,000 ms, so a last-known fix older than one minute is not reused.
	 */
	private static final int LAST_LOCATION_STALE_TIME = 1 * 60 * 1000;
	private static final String TAG = "Location Helper";
    /**
     * Passed to startResolutionForResult; the activity's result for this code is where it decides
     * whether to resume or cancel.
     */
    public static final int REQUEST_CHECK_SETTINGS = 1;
	/**
	 * Set to null by stopLocationUpdates, so callbacks that arrive after the request ends find no
	 * listener.
	 */
	HULocationListener locationListener;
	private LocationRequest mLocationRequest;
	private LocationListener updatesListener;

	private void requestLocation(Activity activity, HULocationListener locationListener, boolean showWaitLoader) {
		this.activity = activity;
        this.locationListener = locationListener;
		startTracking();
	}

    /**
     * The listener of the request, for the activity that hears the user's answer to the location
     * settings question (REQUEST_CHECK_SETTINGS); null once the request has ended.
     */
    public HULocationListener getLocationListener() {
        return locationListener;
    }

    /**
     * Goes on with a request that waited for the user: once the location permission (request 101)
     * is granted or location is turned on (REQUEST_CHECK_SETTINGS), the connected client is asked
     * for updates; the wait spinner shown before the permission question gives way to a new one.
     */
    public void resumeLocationRequest() {
        // The client is null once the request has ended, or if Play services was unavailable, so
        // there is nothing to resume.
        if (locationClient == null) {
            return;
        }
        // requestLocationUpdates shows its own spinner, so dismissing the old one first keeps two
        // dialogs from stacking.
        if (waitDialog != null) {
            waitDialog.cancel();
            waitDialog = null;
        }
        requestLocationUpdates();
    }

    private ProgressDialog waitDialog;

    private void showWaitLoader(Context context) {
        waitDialog = new ProgressDialog(context);
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setMessage("Finding location. Please wait...");
        waitDialog.setIndeterminate(true);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();
    }

	private GoogleApiClient locationClient;
    private Activity activity;

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "Location service connected");
		if (useLastLocation) {
			Location lastLoc = null;
			try {
				lastLoc = LocationServices.FusedLocationApi.getLastLocation(locationClient);
			}
			catch (SecurityException e) {
				// Without permission, fall through to a fresh location request.
			}
			Log.d(TAG, "Stored Location: " + lastLoc);
			// For example, a fix taken 30 s ago is delivered at once, while one 90 s old, or a
			// null result from a missing permission, leads to a fresh request.
			if (lastLoc != null && System.currentTimeMillis()
					- lastLoc.getTime() < LAST_LOCATION_STALE_TIME) {
				Log.d(TAG, "Latitude: " + lastLoc.getLatitude() + "; Longitude: "
						+ lastLoc.getLongitude());
				locationListener.onLocationChanged(lastLoc);
				// No updates listener is registered yet on this path, so this only disconnects and
				// clears state.
				stopLocationUpdates();
			} else {
				createLocationRequest();
				checkLocationSettingsAndRequestUpdate();
			}
		}
		else {
			createLocationRequest();
			checkLocationSettingsAndRequestUpdate();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e(TAG, "onConnectionFailed");
		// The listener is called before stopLocationUpdates sets it to null; the reverse order
		// would call through a null reference.
		locationListener.onConnectionFailed();
        stopLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	private void startTracking() {
		// If Play services is unavailable, no client is built and the listener gets no callback.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
			locationClient = new GoogleApiClient.Builder(activity)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			if (!locationClient.isConnected() && !locationClient.isConnecting()) {
				// connect is asynchronous; the outcome arrives in onConnected or
				// onConnectionFailed.
				locationClient.connect();
			}
		} else {
			Log.e(TAG, "unable to connect to google play services.");
		}
	}

	/**
	 * Removes the updates listener if one was registered, disconnects, drops the client and
	 * listener, and dismisses the spinner; it runs after every delivered fix and every reported
	 * failure.
	 */
	public final void stopLocationUpdates() {
		if (locationClient.isConnected()) {
			if (updatesListener != null) {
				LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, updatesListener);
				Log.d(TAG, "Location service stopped");
			}
			locationClient.disconnect();
		}
		locationClient = null;
		locationListener = null;
        if (waitDialog != null) {
            if (waitDialog.isShowing())
                waitDialog.cancel();
            waitDialog = null;
        }
	}

    private void createLocationRequest() {
        // Balanced-power updates every 5 s, and no faster than every 1 s; only the first one is
        // used before the request stops.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(1000);
    }

	private void checkLocationSettingsAndRequestUpdate() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
		// The answer comes back asynchronously in onResult, since this class is the
		// ResultCallback.
		LocationServices.SettingsApi.checkLocationSettings(locationClient, builder.build())
				.setResultCallback(this);
	}

	@Override
	public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // Any status code other than these three leaves the request open with no callback.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i(TAG, "All location settings are satisfied.");
                requestLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");
                try {
                    // Show the dialog by calling startResolutionForResult().
                    status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(TAG, "PendingIntent unable to execute request.");
                    locationListener.onConnectionFailed();
                    stopLocationUpdates();
                }
                break;
            // The caller hears of it as a failure.
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                locationListener.onConnectionFailed();
                stopLocationUpdates();
                break;
        }
	}

	private void requestLocationUpdates() {
        // The spinner goes up before the permission check, so it stays on screen while the
        // permission question is asked.
        showWaitLoader(activity);
        if (checkIfAlreadyhavePermission()) {
            // Keeping the listener in updatesListener lets stopLocationUpdates unregister it.
            LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, mLocationRequest, updatesListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.d(TAG, "LocationListener: " + locationListener);
                    // A late update that arrives after the request has ended finds a null listener
                    // and is ignored.
                    if (locationListener != null) {
                        locationListener.onLocationChanged(location);
                        stopLocationUpdates();
                    }
                }
            });
        } else {
            requestForSpecificPermission();
        }
	}

    private boolean checkIfAlreadyhavePermission() {
        int coarsePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int finePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

        // Either coarse or fine permission is enough to ask for updates.
        return coarsePermission == PackageManager.PERMISSION_GRANTED || finePermission == PackageManager.PERMISSION_GRANTED;
    }


    private void requestForSpecificPermission() {
        // Only fine location is requested, with code 101; the activity's permission result for 101
        // is where resumeLocationRequest fits.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
    }
}
