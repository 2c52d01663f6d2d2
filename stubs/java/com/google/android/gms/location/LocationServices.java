/*
 * Stand-in for Google Play services' location API (com.google.android.gms:play-services-location
 * 17.0.0). The served client needs the Play services app on the device; under Robolectric it fails
 * to connect (SERVICE_INVALID) and the app's callers (FeedFragment, FilterActivity) leave
 * onConnectionFailed empty. This stand-in gives the members they call, answering from
 * android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static final class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        /** The newest last known fix of the enabled providers, or null. */
        public Location getLastLocation(GoogleApiClient client) {
            Location best = null;
            try {
                LocationManager manager = manager(client);
                for (String provider : manager.getProviders(true)) {
                    Location l = manager.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                }
            } catch (SecurityException e) {
                return null;
            }
            return best;
        }

        /** Updates from every enabled provider but the passive one (it repeats them), on the main thread. */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            requestLocationUpdates(client, request, listener, Looper.getMainLooper());
        }

        /** As above, delivered on the given looper. */
        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener, Looper looper) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            try {
                LocationManager manager = manager(client);
                for (String provider : manager.getProviders(true)) {
                    if (provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                        continue;
                    }
                    manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
                            forward, looper);
                }
                listeners.put(listener, forward);
            } catch (SecurityException e) {
                // Without the permission no updates come, as with the real client.
            }
        }

        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = listeners.remove(listener);
            if (forward != null) {
                manager(client).removeUpdates(forward);
            }
        }
    }

    public static final class SettingsApi {
        /** SUCCESS when the device's location is on; otherwise nothing here can turn it on. */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            boolean on = !manager(client).getProviders(true).isEmpty();
            int code = on ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
            return new PendingResult<>(new LocationSettingsResult(new Status(code)));
        }
    }
}
