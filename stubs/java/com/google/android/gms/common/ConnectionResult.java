/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-base), which needs the
 * Play services app on the device: under Robolectric its client fails (SERVICE_INVALID). Only the
 * members the app calls; see location/LocationServices.
 */
package com.google.android.gms.common;

/** The outcome of a connection; this stand-in always connects, so none is ever made. */
public class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
