/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, which needs the Google Play
 * services app and Google's servers that no machine here has). Written from its callers
 * (Locations, OfferMap), only the members they call: a map that keeps the markers, camera, style
 * and listeners it is given and redraws its view.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Host {

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** The view that draws this map; told when something it shows changes. */
    interface Surface {
        void mapChanged(GoogleMap map);
    }

    final List<Marker> markers = new ArrayList<>();
    final UiSettings uiSettings = new UiSettings();
    LatLng target = new LatLng(0, 0);
    float zoom = 2f;
    MapStyleOptions style;
    boolean myLocationEnabled;
    OnMyLocationButtonClickListener myLocationButtonClickListener;
    InfoWindowAdapter infoWindowAdapter;
    Marker infoWindowMarker;
    View infoWindow;
    private final Surface surface;

    GoogleMap(Surface surface) {
        this.surface = surface;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        surface.mapChanged(this);
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        infoWindow = null;
        surface.mapChanged(this);
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        surface.mapChanged(this);
    }

    /**
     * Moves at once here, where the real map animates.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        // Only a leading "[" is checked here. The real map parses the whole style JSON.
        return style != null && style.getJson().trim().startsWith("[");
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        surface.mapChanged(this);
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    @Override
    public void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindow = null;
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null) {
                infoWindow = infoWindowAdapter.getInfoContents(marker);
            }
        }
        surface.mapChanged(this);
    }
}
