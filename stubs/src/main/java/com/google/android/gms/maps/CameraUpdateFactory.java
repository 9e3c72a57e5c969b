/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK, which needs the
 * Google Play services app and Google's servers that no machine here has). Written from its
 * callers (Locations, OfferMap), only the members they call: camera updates to a point at a zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
