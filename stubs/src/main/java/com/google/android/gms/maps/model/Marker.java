/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK, which needs the Google
 * Play services app and Google's servers that no machine here has). Written from its callers
 * (Locations, OfferMap), only the members they call: a marker the map keeps; showInfoWindow asks
 * the map to show its window.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    /** Called back by showInfoWindow; set by the map that made the marker. */
    public interface Host {
        void showInfoWindow(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
