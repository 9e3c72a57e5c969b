/*
 * Stand-in for com.google.android.gms.maps.model.LatLng (Google Maps SDK, which needs the Google
 * Play services app and Google's servers that no machine here has). Written from its callers
 * (Locations, OfferMap), only the members they call: a point in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
