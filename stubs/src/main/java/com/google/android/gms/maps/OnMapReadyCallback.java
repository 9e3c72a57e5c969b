/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps SDK, which needs the
 * Google Play services app and Google's servers that no machine here has). Written from its
 * callers (Locations, OfferMap), only the members they call: told the map once it is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
