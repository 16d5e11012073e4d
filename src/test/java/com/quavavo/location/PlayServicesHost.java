/*
 * Stands in for Play services under Robolectric, so the real location API classes run against a
 * client the tests control. Available reports the services as installed and LastFix answers
 * getLastLocation from lastLocation. Builder captures the connection listeners and builds a
 * Client, which the static client field exposes. Client keeps each call the API enqueues or
 * executes in calls and sends nothing anywhere. answerSettings and giveLocation then complete
 * those kept calls, and field reads what a call object carries by reflection. The static fields
 * outlive a test, so tests reset lastLocation, and the build that takes failNextConnection clears
 * it.
 */
package com.quavavo.location;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationSettingsResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays the Play services app, which these machines lack, for the real location API classes: with
 * {@code @Config(shadows = {PlayServicesHost.Available.class, PlayServicesHost.Builder.class, PlayServicesHost.LastFix.class})}
 * Play services count as installed and GoogleApiClient.Builder builds {@link #client}, which connects,
 * takes the calls the location API hands it, and lets a test answer them.
 */
public class PlayServicesHost {
    /**
     * Set by each build, so it always holds the client of the latest request.
     */
    public static Client client;
    /** The fix the service has kept, which FusedLocationApi.getLastLocation answers; none by default. */
    public static Location lastLocation;
    /** When set, the next client built fails to connect with this result, as on a device without Play services. */
    public static ConnectionResult failNextConnection;

    @Implements(GooglePlayServicesUtil.class)
    public static class Available {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // SUCCESS lets the helper go on to build a client.
            return ConnectionResult.SUCCESS;
        }
    }

    /** FusedLocationApi's class in play-services-location 21.0.1. */
    @Implements(className = "com.google.android.gms.internal.location.zzau")
    public static class LastFix {
        /**
         * Answers from the static field whatever client is passed; the result is null unless a
         * test set a fix.
         */
        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            return lastLocation;
        }
    }

    /**
     * The time set here is what tests vary to give a kept fix its age.
     */
    public static Location location(double latitude, double longitude, long time) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    @Implements(GoogleApiClient.Builder.class)
    public static class Builder {
        /**
         * Returned from the add methods so that the builder chain continues on the real builder.
         */
        @RealObject GoogleApiClient.Builder real;
        private GoogleApiClient.ConnectionCallbacks callbacks;
        private GoogleApiClient.OnConnectionFailedListener failedListener;

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callbacks) {
            // Kept here rather than given to the real builder; if more than one is added, only the
            // last is kept.
            this.callbacks = callbacks;
            return real;
        }

        @Implementation
        protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return real;
        }

        @Implementation
        protected GoogleApiClient build() {
            // Passes the pending failure on and clears it, so exactly one build fails and later
            // builds connect.
            client = new Client(callbacks, failedListener, failNextConnection);
            failNextConnection = null;
            return client;
        }
    }

    /** Answers the location settings check, the first call after connecting, with this status code. */
    public static void answerSettings(int statusCode) {
        ((BasePendingResult<LocationSettingsResult>) client.calls.get(0))
                .setResult(new LocationSettingsResult(new Status(statusCode), null));
    }

    /** Delivers a fix to the listener registered for updates as the service does, runs the main looper, returns that listener. */
    public static LocationListener giveLocation(double latitude, double longitude) {
        // Stamped with the current time, so the fix is fresh.
        final Location location = location(latitude, longitude, System.currentTimeMillis());
        // A one-slot array lets the anonymous notifier hand the listener back; it stays null if no
        // call carries a ListenerHolder.
        final LocationListener[] registered = new LocationListener[1];
        for (Object call : client.calls) {
            // Calls whose object has no field of type ListenerHolder give null and are skipped.
            ListenerHolder<LocationListener> holder = field(call, ListenerHolder.class);
            if (holder != null) {
                holder.notifyListener(new ListenerHolder.Notifier<LocationListener>() {
                    @Override
                    public void notifyListener(LocationListener listener) {
                        // If several calls hold listeners, the last one notified is returned.
                        registered[0] = listener;
                        listener.onLocationChanged(location);
                    }

                    @Override
                    public void onNotifyListenerFailed() {
                    }
                });
            }
        }
        // Runs anything posted to the main looper during delivery before the listener is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return registered[0];
    }

    /** The location API keeps what a call carries in a field of its call object. */
    public static <T> T field(Object call, Class<?> type) {
        // Walks the class and then its superclasses, and returns the first declared field whose
        // type is exactly type (subtypes do not match), or null if there is none; for example,
        // field(removal, LocationListener.class) gives the listener of an update removal.
        for (Class<?> c = call.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == type) {
                    try {
                        // The fields are private, so access is opened first; an
                        // IllegalAccessException is rethrown unchecked.
                        f.setAccessible(true);
                        // The cast is unchecked, so a wrong T fails with a ClassCastException at
                        // the caller.
                        return (T) f.get(call);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return null;
    }

    public static class Client extends GoogleApiClient {
        /**
         * Kept in the order received: index 0 is the first call after connecting, which
         * answerSettings relies on.
         */
        public final List<Object> calls = new ArrayList<>();
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private final GoogleApiClient.OnConnectionFailedListener failedListener;
        private final ConnectionResult failure;
        public boolean connected;
        /**
         * Counts calls to connect, so a test can check that a request connected exactly once.
         */
        public int connects;

        Client(GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener,
                ConnectionResult failure) {
            this.callbacks = callbacks;
            this.failedListener = failedListener;
            this.failure = failure;
        }

        @Override
        public void connect() {
            connects++;
            // connected is set at once, but the callback is posted and runs only when the test
            // idles the main looper.
            connected = failure == null;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (failure == null) {
                        // onConnected receives a null Bundle.
                        callbacks.onConnected(null);
                    } else {
                        failedListener.onConnectionFailed(failure);
                    }
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // The client never reports itself as connecting.
            return false;
        }

        @Override
        public Looper getLooper() {
            return Looper.getMainLooper();
        }

        @Override
        public <A extends Api.AnyClient, R extends Result, T extends BaseImplementation.ApiMethodImpl<R, A>> T enqueue(T call) {
            // Stored and never sent; the call gets a result only when a test sets one, as
            // answerSettings does.
            calls.add(call);
            return call;
        }

        @Override
        public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call) {
            calls.add(call);
            return call;
        }

        /**
         * The methods the location flow is not expected to use throw, so any use of them fails the
         * test.
         */
        @Override public ConnectionResult blockingConnect() { throw new UnsupportedOperationException(); }
        @Override public ConnectionResult blockingConnect(long time, TimeUnit unit) { throw new UnsupportedOperationException(); }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { throw new UnsupportedOperationException(); }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { throw new UnsupportedOperationException(); }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public void reconnect() { throw new UnsupportedOperationException(); }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks callbacks) { throw new UnsupportedOperationException(); }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { throw new UnsupportedOperationException(); }
        @Override public void stopAutoManage(androidx.fragment.app.FragmentActivity activity) { throw new UnsupportedOperationException(); }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) { throw new UnsupportedOperationException(); }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { throw new UnsupportedOperationException(); }
        /**
         * Reports every API as connected whenever the client is connected.
         */
        @Override public boolean hasConnectedApi(Api<?> api) { return connected; }
        /**
         * Compares by identity with the listener captured from the builder.
         */
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) { return callbacks == this.callbacks; }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return listener == failedListener; }
    }
}
