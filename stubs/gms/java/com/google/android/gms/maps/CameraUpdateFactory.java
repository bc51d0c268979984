/*
 * Stand-in for Google Play services (the device program and Google's servers), which this host
 * does not have: only the members the app calls. Not part of the app.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
