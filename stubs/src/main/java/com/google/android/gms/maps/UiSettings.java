/*
 * Stand-in for com.google.android.gms.maps.UiSettings (Google Maps SDK, which needs the Google
 * Play services app and Google's servers that no machine here has). Written from its callers
 * (Locations, OfferMap), only the members they call: the map's control switches, kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControlsEnabled = true;
    boolean compassEnabled = true;
    boolean mapToolbarEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
