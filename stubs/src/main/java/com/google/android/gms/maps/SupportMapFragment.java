/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK, which needs the
 * Google Play services app and Google's servers that no machine here has, so it would never call
 * onMapReady). Written from its callers (Locations, OfferMap), only the members they call: a
 * fragment that hands its GoogleMap to onMapReady at once and draws the markers of that map around
 * the camera target on a plain background, with the info window the map shows.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment implements GoogleMap.Surface {

    private final GoogleMap map = new GoogleMap(this);
    private MapView mapView;

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        mapChanged(map);
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
    }

    @Override
    public void mapChanged(GoogleMap changed) {
        if (mapView == null) {
            return;
        }
        mapView.removeAllViews();
        if (changed.infoWindow != null && changed.infoWindow.getParent() == null) {
            mapView.addView(changed.infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        }
        mapView.invalidate();
    }

    /** Plain map drawing: Web Mercator around the camera target, one pin or icon per marker. */
    private final class MapView extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setWillNotDraw(false);
            setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xD8));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            double scale = 256 * Math.pow(2, map.zoom);
            double cx = x(map.target.longitude, scale);
            double cy = y(map.target.latitude, scale);
            for (Marker marker : map.markers) {
                float px = (float) (getWidth() / 2.0 + x(marker.getPosition().longitude, scale) - cx);
                float py = (float) (getHeight() / 2.0 + y(marker.getPosition().latitude, scale) - cy);
                Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().bitmapOrNull();
                if (icon != null) {
                    canvas.drawBitmap(icon, px - icon.getWidth() / 2f, py - icon.getHeight(), null);
                } else {
                    float hue = marker.getIcon() == null ? 0f : marker.getIcon().hue();
                    paint.setColor(Color.HSVToColor(new float[]{hue, 1f, 0.9f}));
                    canvas.drawCircle(px, py - 12, 12, paint);
                }
            }
        }

        private double x(double longitude, double scale) {
            return (longitude + 180) / 360 * scale;
        }

        private double y(double latitude, double scale) {
            double sin = Math.sin(Math.toRadians(latitude));
            return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
        }
    }
}
