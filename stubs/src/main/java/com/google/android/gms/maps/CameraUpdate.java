/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK, which needs the Google
 * Play services app and Google's servers that no machine here has). Written from its callers
 * (Locations, OfferMap), only the members they call: a camera target and zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
