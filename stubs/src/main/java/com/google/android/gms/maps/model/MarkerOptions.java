/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps SDK, which needs the
 * Google Play services app and Google's servers that no machine here has). Written from its
 * callers (Locations, OfferMap), only the members they call: what a new marker gets.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
