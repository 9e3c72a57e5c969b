/*
 * Shows one merchant offer as a marker on a Google map, with an info window holding the merchant
 * name, offer text, from and to values and logo. onCreate copies the intent extras into fields and
 * asks the map fragment for the map asynchronously. onMapReady then places the marker, installs an
 * info-window adapter that reads those fields, opens the window and moves the camera. onResume
 * redirects to the lock screen when the app was in the background.
 */
package com.solbenix.activities.qclick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * An activity that displays a Google map with the details of a merchant offer
 */
public class OfferMap extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Filled from intent extras in onCreate and read later by the info-window adapter; a missing
     * extra leaves its field null.
     */
    public String merchantName, offerdescription, fromTxt, toTxt, logoUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_google_map);

        Intent intent = getIntent();
        merchantName = intent.getStringExtra("merchantName");
        offerdescription = intent.getStringExtra("offerdescription");
        fromTxt = intent.getStringExtra("from");
        toTxt = intent.getStringExtra("to");
        logoUrl = intent.getStringExtra("logo");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered later through onMapReady on this activity, after the fields above
        // are set.
        mapFragment.getMapAsync(this);

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Double.parseDouble below throws if the "lat" or "long" extra is missing or not numeric,
        // which ends onMapReady before any marker is added.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.currentlocation);
        // The marker sits at the merchant's position, from the "lat" and "long" extras sent by Offers.
        LatLng latLngCurrent = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")), Double.parseDouble(getIntent().getStringExtra("long")));
        MarkerOptions markerOptionsCurrent = new MarkerOptions();
        markerOptionsCurrent.position(latLngCurrent);
        markerOptionsCurrent.icon(bitmapDescriptor);
        Marker currentMarker = googleMap.addMarker(markerOptionsCurrent);


        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Guards the redraw: showInfoWindow rebuilds the contents, which starts another
            // Picasso load, so without the flag each successful load would show the window again
            // without end. With it, only the first success triggers a redraw.
            private boolean logoLoaded = false;

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the map's default window frame, so the map calls
                // getInfoContents for the inner view.
                return null;
            }

            @Override
            public View getInfoContents(final Marker marker) {

                // A new view is inflated on every call, so each redraw after the logo loads builds
                // the window afresh.
                View viewInfoWindow = getLayoutInflater().inflate(R.layout.view_offer_details, null);

                viewInfoWindow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                TextView name = (TextView) viewInfoWindow.findViewById(R.id.name);
                TextView details = (TextView) viewInfoWindow.findViewById(R.id.details);
                TextView to = (TextView) viewInfoWindow.findViewById(R.id.to);
                TextView from = (TextView) viewInfoWindow.findViewById(R.id.from);
                ImageView logo1 = (ImageView) viewInfoWindow.findViewById(R.id.logo);


                from.setVisibility(View.VISIBLE);


                // Picasso loads the logo asynchronously; once it arrives the info window is shown
                // again so it is redrawn with the image. The text fields below
                // are filled without waiting for the image.
                if (logoUrl != null && !logoUrl.isEmpty())
                    Picasso.with(getApplicationContext()).load(logoUrl).into(logo1, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (!logoLoaded) {
                                logoLoaded = true;
                                marker.showInfoWindow();
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
                name.setText(merchantName);
                to.setText(toTxt);
                from.setText(fromTxt);
                details.setText(offerdescription);

                return viewInfoWindow;
            }
        });

        // Opens the window without a tap; this triggers the first getInfoContents call and the
        // first logo load.
        currentMarker.showInfoWindow();


        // Updates the location and zoom of the MapView
        CameraUpdate cameraPos = CameraUpdateFactory.newLatLngZoom(latLngCurrent, 17.0F);
        // moveCamera jumps without animation, centring the marker at zoom 17.
        googleMap.moveCamera(cameraPos);

    }

    @Override
    public void onResume() {

        SuperApplication app = SuperApplication.get();
        // Clearing the flag first means returning from the lock screen does not open it again.
        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            startActivity(new Intent(OfferMap.this, Confirm_AppLock.class));
        }

        super.onResume();
    }
}
