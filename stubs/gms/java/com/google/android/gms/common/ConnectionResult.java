/*
 * Stand-in for Google Play services (the device program and Google's servers), which this host
 * does not have: only the members the app calls. Not part of the app.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
