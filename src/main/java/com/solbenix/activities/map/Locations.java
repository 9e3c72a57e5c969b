/*
 * Shows ATM locations as markers on a Google map and highlights the one closest to the user.
 * onCreate starts the JSONExchange service to fetch the ATM list, builds bank marker icons from
 * the Banks.json asset, fills a disabled entity spinner and asks for the map asynchronously. The
 * service's reply arrives through LocalMessenger in onReceiveBroadcast and is parsed into
 * selectedEntitiesList. showATMsPoints draws it once both mMap and the list exist, whichever comes
 * second. Location permission, Play Services checks and the current fix in latitude and longitude
 * decide whether the user's position is shown and which ATM counts as nearest, while each resume
 * may launch the app-lock screen or show a deferred permission-denied dialog.
 */
package com.solbenix.activities.map;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.CameraUpdateFactory;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.HelperFunctions;

import com.solbenix.utilities.helpers.ExtrasHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solbenix.utilities.constants.API_URL;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Locations extends AppCompatActivity implements GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback,
        com.solbenix.utilities.LocalMessenger.OnReceiveBroadcastListener {

    /**
     * Action of the reply broadcast. onCreate registers the listener with the same literal string,
     * so changing one without the other stops results from reaching onReceiveBroadcast.
     */
    public final String RETURN_INTENT = "com.solbenix.app.broadcast.main.getatmlocations";
    public final String entitiesFileName = "Entities.json";
    /**
     * Filled by entitiesHasMap with maps keyed nameEn, nameAr and fileName; it is the source of
     * the spinner's labels.
     */
    public List<HashMap<String, String>> entitiesList = new ArrayList<>();
    /**
     * ATM entries parsed from the service reply, each keyed Lat, Long, SiteName, Name and Type,
     * plus TypeAr when present; coordinates stay strings and are parsed with Double.parseDouble
     * when drawn.
     */
    public List<HashMap<String, String>> selectedEntitiesList = new ArrayList<>();

    /**
     * Last fix stored by getCurrentLocation, 0.0 until one is read; showATMsPoints measures every
     * ATM's distance from these values.
     */
    public double latitude;
    public double longitude;
    /**
     * Metres to the nearest ATM found by showATMsPoints; 10000 is both the start value and the
     * sign that nothing closer was found, and index is that ATM's position in
     * selectedEntitiesList.
     */
    public double distance = 10000;
    public int index = 0;
    public String gps_alert_title;
    public String gps_alert_message;
    public String gps_alert_btnYes;
    public String gps_alert_btnNo;

    public SuperApplication superApplication = SuperApplication.get();
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Set when fine location is refused and consumed in onResumeFragments.
     */
    public boolean mPermissionDenied = false;
    public float zoomLevel = 15;
    /**
     * Camera target used by onMapReady before any fix is known.
     */
    public LatLng coordinate = new LatLng(15.604389, 32.539750);

    public GoogleMap mMap;
    public ProgressView progressView;
    /**
     * Marker icons keyed by bankName from Banks.json; showATMsPoints looks them up by an ATM's
     * Name, so the two strings must match exactly, case included, or get returns null.
     */
    public HashMap<String, BitmapDescriptor> banksIcons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atm_location);

        progressView = (ProgressView) findViewById(R.id.progressCircle);
        // Starts the request before the map exists; the progress view stays visible until a reply
        // broadcast arrives.
        callGetATMLocations();

        gps_alert_title = getResources().getString(R.string.alerts_title_gps_not_enabled);
        gps_alert_message = getString(R.string.alerts_gps_question_turn_on_gps);
        gps_alert_btnYes = getString(R.string.confirmation_BtnYes);
        gps_alert_btnNo = getString(R.string.confirmation_BtnNo);

        Spinner spinner = findViewById(R.id.BankList);
        spinner.setEnabled(false);

        ImageView nav_btn = (ImageView) findViewById(R.id.navigation_button);
        nav_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPlayServices())
                    getCurrentLocation();
            }
        });
        // Fills entitiesList with at most one entry, so the spinner built below holds zero or one
        // name.
        entitiesHasMap();

        String[] entities;
        entities = new String[entitiesList.size()];
        List<HashMap<String, Object>> gridviewMapList = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < entitiesList.size(); i++) {
            // Language code 0 selects the English name; any other value selects the Arabic one.
            if (superApplication.getLanguage() == 0)
                entities[i] = entitiesList.get(i).get("nameEn");
            else entities[i] = entitiesList.get(i).get("nameAr");

            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            ExtrasHelper.fillMap(ExtrasHelper.prefix(""), entities[i], hashMap, "entity");
            gridviewMapList.add(hashMap);
        }
        // SimpleAdapter pairs sKeys and sIDs by position, binding the entity key to the
        // R.id.entity view of each row.
        String[] sKeys = {"entity"};
        int[] sIDs = {R.id.entity};

        spinner.setAdapter(new SimpleAdapter(this, gridviewMapList, R.layout.view_map_filter, sKeys, sIDs));
        // Decodes and composes one bitmap per Banks.json entry; see loadBanksIcons.
        banksIcons =  loadBanksIcons();

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Markers can be added only after onMapReady has stored mMap. Results that arrive earlier
        // are drawn from onMapReady.
        mapFragment.getMapAsync(this);

        LocalMessenger.getInstance().setListener(getApplicationContext(),
                "com.solbenix.app.broadcast.main.getatmlocations",
                this);
    }

    /**
     * Asks JSONExchange to GET the ATM list with an empty JSON object as the request body, naming
     * RETURN_INTENT as the action for its reply.
     */
    private void callGetATMLocations() {
        Timber.d("Getting ATM Locations");
        progressView.setVisibility(View.VISIBLE);
        Intent getATMLocationsIntent = new Intent(this, JSONExchange.class);
        getATMLocationsIntent.putExtra("url", API_URL.GET_ATM_LOCATIONS);
        getATMLocationsIntent.putExtra("json_request", new JSONObject().toString());
        getATMLocationsIntent.putExtra("return_intent", RETURN_INTENT);
        getATMLocationsIntent.putExtra("http_method", "GET");
        startService(getATMLocationsIntent);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;

        // Styling comes from the raw style_json resource.
        MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json);
        mMap.setMapStyle(style);

        // moveCamera jumps, without animation, to coordinate at zoomLevel 15 before data or a fix
        // exists.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(coordinate, zoomLevel);
        mMap.moveCamera(cameraUpdate);

        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMapToolbarEnabled(false);

        mMap.setOnMyLocationButtonClickListener(this);
        // Without Play Services the error dialog is shown, and neither the my-location layer nor
        // any marker is set up.
        if (checkPlayServices()) {
            enableMyLocation();
            if (!selectedEntitiesList.isEmpty())
                showATMsPoints();
        }
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        // Hidden before parsing, so a failed or empty reply still removes the progress view.
        progressView.setVisibility(View.GONE);
        SyberAppResults syberAppResults = intent.getParcelableExtra("syberapp_results");
        Timber.d("syberAppResults: %s", syberAppResults);
        loadPoints(syberAppResults);
        // Drawing also needs Play Services; when they are missing, the parsed list is kept but not
        // drawn here.
        if (mMap != null && checkPlayServices())
            showATMsPoints();
    }

    /**
     * Parses the content array of the reply into selectedEntitiesList, clearing it first so each
     * reply replaces the previous set. Required keys are read with getString, which throws on a
     * missing key; the catch then ends the loop, keeping entries parsed before the bad one. A null
     * result or unparsable text lands in the same catch and leaves the list empty.
     */
    private void loadPoints(SyberAppResults syberAppResults) {
        try {

            selectedEntitiesList.clear();
            String atms = syberAppResults.getJsonResults();
            JSONObject loadedjson = new JSONObject(atms);
            JSONArray atmLocationsArray = loadedjson.getJSONArray("content");

            for (int i = 0; i < atmLocationsArray.length(); i++) {
                HashMap<String, String> map = new HashMap<>();
                JSONObject object = atmLocationsArray.getJSONObject(i);

                map.put("Lat", object.getString("lat"));
                map.put("Long", object.getString("long"));
                map.put("SiteName", object.getString("siteName"));
                map.put("Name", object.getString("Name"));
                map.put("Type", object.getString("type"));

                if (object.has("typeAr"))
                    map.put("TypeAr", object.getString("typeAr"));

                selectedEntitiesList.add(map);
                // Only the first five entries are logged, keeping long replies out of the log.
                if (i < 5)
                    Timber.d("ATM #%d: %s", i, map);
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * Same parsing as the reply overload, but reading the content array from a bundled asset file
     * named by fileName.
     */
    private void loadPoints(String fileName) {
        try {

            selectedEntitiesList.clear();
            JSONObject loadedjson = HelperFunctions.loadJSONFromAsset(this, fileName);
            JSONArray atmLocationsArray = loadedjson.getJSONArray("content");

            for (int i = 0; i < atmLocationsArray.length(); i++) {
                HashMap<String, String> map = new HashMap<>();
                JSONObject object = atmLocationsArray.getJSONObject(i);

                map.put("Lat", object.getString("lat"));
                map.put("Long", object.getString("long"));
                map.put("SiteName", object.getString("siteName"));
                map.put("Name", object.getString("Name"));
                map.put("Type", object.getString("type"));

                if (object.has("typeAr"))
                    map.put("TypeAr", object.getString("typeAr"));

                selectedEntitiesList.add(map);
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * Builds one marker icon per Banks.json entry: bankInitials, lower-cased, names a drawable
     * that setImageId draws over the onlinestatus badge, so initials ABC resolve to drawable abc.
     * Any failure stops the loop and returns the icons built so far, possibly none.
     */
    private HashMap<String, BitmapDescriptor> loadBanksIcons() {
        HashMap<String, BitmapDescriptor> hashMap = new HashMap<>();

        try {
            JSONObject json = HelperFunctions.loadJSONFromAsset(this, "Banks.json");
            JSONArray banks = json.getJSONArray("content");

            for (int i = 0; i < banks.length(); i++) {
                JSONObject object = banks.getJSONObject(i);
                String bankName = object.getString("bankName");
                String bankInitials = object.getString("bankInitials");
                int banksFile = getResources().getIdentifier(bankInitials.toLowerCase(), "drawable", getPackageName());
                Bitmap temp = setImageId(banksFile);
                hashMap.put(bankName, BitmapDescriptorFactory.fromBitmap(temp));
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return hashMap;
    }

    /**
     * Returns the drawable id for the Banks.json entry whose bankName equals entityName ignoring
     * case, or 0 when none matches or the asset cannot be read. The loop does not stop at a match,
     * so a later entry with the same name wins.
     */
    private int loadBankIcon(String entityName) {
        int bankFile = 0;

        try {
            JSONObject json = HelperFunctions.loadJSONFromAsset(this, "Banks.json");
            JSONArray banks = json.getJSONArray("content");

            for (int i = 0; i < banks.length(); i++) {
                JSONObject object = banks.getJSONObject(i);
                String bankName = object.getString("bankName");

                if (entityName.equalsIgnoreCase(bankName)) {
                    String bankInitials = object.getString("bankInitials");
                    bankFile = getResources().getIdentifier(bankInitials.toLowerCase(), "drawable", getPackageName());
                }
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return bankFile;
    }

    /**
     * Needs mMap to be set. Drops a marker at the given fix with hue 240, the blue default marker,
     * and animates to zoom 18, closer than the zoomLevel 15 used elsewhere.
     */
    public void onLocationChanged(Location location) {
        double axisX = location.getLatitude();
        double axisY = location.getLongitude();
        LatLng point = new LatLng(axisX, axisY);
        BitmapDescriptor icon;
        icon = BitmapDescriptorFactory.defaultMarker(240.0F);
        mMap.addMarker(new MarkerOptions().position(point).title("Current Location").icon(icon));
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(point,18);
        mMap.animateCamera(cameraUpdate);
    }

    /**
     * Without fine permission this only issues the request; onRequestPermissionsResult calls back
     * here once it is granted, and that second pass turns the layer on.
     */
    private void enableMyLocation() {
        // Check if permissions are granted, if so, enable the my location layer
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
            return;
        }

        // mMap is still null when this runs before onMapReady.
        if (mMap != null)
            mMap.setMyLocationEnabled(true);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map run its default action of centring the camera on the user's
        // position.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                // A refusal only sets the flag. The dialog waits for onResumeFragments, because a
                // fragment transaction may not run while the activity state could still be saved.
                if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                        Manifest.permission.ACCESS_FINE_LOCATION))
                    enableMyLocation();
                else
                    mPermissionDenied = true;
                break;
        }
    }

    @Override
    public void onResumeFragments() {
        if (mPermissionDenied) {
            showMissingPermissionError();
            // Cleared so the dialog appears once per refusal.
            mPermissionDenied = false;
        }

        SuperApplication application = SuperApplication.get();
        // A return from the background opens Confirm_AppLock; the flag is reset first, so the lock
        // screen is launched once per return.
        if (application.isAppInBackground()) {
            application.setAppInBackground(false);
            Intent intent = new Intent(this, Confirm_AppLock.class);
            startActivity(intent);
        }
        super.onResumeFragments();
    }

    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog.newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

    // Loads the first entity of the entities asset into entitiesList.
    private void entitiesHasMap() {
        // A missing or unreadable asset leaves json null; the resulting NullPointerException is
        // caught and entitiesList stays empty.
        JSONObject json = HelperFunctions.loadJSONFromAsset(this, entitiesFileName);
        try {
            JSONArray entitiesArray = json.getJSONArray("content");

            if (entitiesArray.length() > 0) {
                HashMap<String, String> entityItem = new HashMap<>();
                JSONObject object = entitiesArray.getJSONObject(0);
                entityItem.put("nameEn", object.getString("nameEn"));
                entityItem.put("nameAr", object.getString("nameAr"));
                entityItem.put("fileName", object.getString("fileName"));

                entitiesList.add(entityItem);
            }
        } catch (JSONException | NullPointerException e) {
            Timber.e(e, e.getMessage());
        }
    }

    //Check the device to make sure it has the Google Play Services APK.
    private boolean checkPlayServices() {
        // Any result other than SUCCESS shows the Play Services error dialog for that code and
        // returns false, which callers use to skip location and marker work.
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, result, 0).show();
            return false;
        }
        return true;
    }

    /**
     * Returns the distance in metres between two points, as computed by Location.distanceTo and
     * widened from float.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        Location location1 = new Location("");
        location1.setLatitude(lat1);
        location1.setLongitude(lon1);
        Location location2 = new Location("");
        location2.setLatitude(lat2);
        location2.setLongitude(lon2);
        return location1.distanceTo(location2);
    }

    /**
     * Either fine or coarse permission is enough to read a position. The request asks for fine,
     * using code 1, which equals LOCATION_PERMISSION_REQUEST_CODE. Its result therefore arrives in
     * onRequestPermissionsResult, which checks the fine permission.
     */
    private void getCurrentLocation() {
        // When both permissions are missing, only the request is made; on a grant,
        // onRequestPermissionsResult runs enableMyLocation rather than this method, so no fix is
        // read on this call.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            TrackGPS gps = new TrackGPS(this);
            // With a fix, its coordinates are stored for showATMsPoints and the camera animates
            // there at zoomLevel. Otherwise TrackGPS shows a settings prompt built from the
            // strings loaded in onCreate.
            if (gps.canGetLocation()) {
                longitude = gps.getLongitude();
                latitude = gps.getLatitude();

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitude, longitude), zoomLevel);
                mMap.animateCamera(cameraUpdate);

            } else {
                gps.showSettingsAlert(Locations.this, gps_alert_title, gps_alert_message, gps_alert_btnYes, gps_alert_btnNo);
            }
        }
    }


    /**
     * Draws one marker per ATM and finds the nearest. getCurrentLocation runs first so latitude
     * and longitude hold the newest fix; when none is available they keep earlier values, 0.0
     * before any fix. distance restarts at 10000 metres on each call.
     */
    private void showATMsPoints() {

        getCurrentLocation();

        BitmapDescriptor BankIcon = null;
        distance = 10000;

        for (int i = 0; i < selectedEntitiesList.size(); i++) {

            double tempDistance =
                    distance(latitude, longitude,
                            Double.parseDouble(selectedEntitiesList.get(i).get("Lat")),
                            Double.parseDouble(selectedEntitiesList.get(i).get("Long")));

            // The strict comparison keeps the first of equal distances and excludes exactly 10000.
            // Distances 3000, 1200, 1200 leave distance 1200 and index 1; distances 12000 and
            // 15000 leave distance 10000, so no nearest marker is added.
            if (distance > tempDistance) {
                distance = tempDistance;
                index = i;
            }

            // The title joins Name and SiteName with a newline; the info window shows it through
            // the adapter set below.
            mMap.addMarker
                    (new MarkerOptions()
                            .position(
                                    new com.google.android.gms.maps.model.LatLng(
                                            Double.parseDouble(selectedEntitiesList.get(i).get("Lat")),
                                            Double.parseDouble(selectedEntitiesList.get(i).get("Long"))
                                    )
                            )
                            .title(selectedEntitiesList.get(i).get("Name") + "\n" + selectedEntitiesList.get(i).get("SiteName"))
                            // Bank icon drawn over the online-status badge
                            .icon(banksIcons.get(selectedEntitiesList.get(i).get("Name")))
                    );

            // Set on every pass with identical behaviour, and the map keeps only the latest.
            // Because getInfoWindow returns null, the map wraps getInfoContents in its default
            // frame; the contents view is fixed at 500 pixels wide.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoContents(Marker marker) {
                    View v = getLayoutInflater().inflate(R.layout.activity_offermap, null);
                    v.setLayoutParams(new RelativeLayout.LayoutParams(500, ViewGroup.LayoutParams.WRAP_CONTENT));
                    TextView labelTV = (TextView) v.findViewById(R.id.title);
                    labelTV.setText(marker.getTitle());

                    return v;
                }

                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }
            });
        }
        // Adds a second marker at the nearest ATM with the nearest drawable, at the same position
        // as that ATM's bank marker and without a title.
        if (distance != 10000) {
            BankIcon = (BitmapDescriptorFactory.fromResource(R.drawable.nearest));
            mMap.addMarker(
                    new MarkerOptions()
                            .position(new com.google.android.gms.maps.model.LatLng(
                                            Double.parseDouble(selectedEntitiesList.get(index).get("Lat")),
                                            Double.parseDouble(selectedEntitiesList.get(index).get("Long"))
                                    )
                            )
            ).setIcon(BankIcon);
        }
    }

    private void filter(int index) {
        distance = 10000;

        mMap.clear();   // remove all pins from map
        getCurrentLocation();

        BitmapDescriptorFactory.fromResource(R.drawable.nearest);
        if (distance != 10000)
            throw new NullPointerException();
    }

    /**
     * Copies bmp1 into a new bitmap of its size and config, then draws bmp2 on top, offset by
     * integer division of bmp1's size. A 120x90 base gives an offset of x 2, y 0, and any part of
     * bmp2 beyond the base is clipped.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, 0, 0, null);
        canvas.drawBitmap(bmp2, bmp1.getWidth()/60, bmp1.getHeight()/1000, null);
        return bmOverlay;
    }

    /**
     * Same composition with offsets of width/100 and height/900, so a 120x90 base gives x 1, y 0.
     */
    public static Bitmap overlay2(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, 0, 0, null);
        canvas.drawBitmap(bmp2, bmp1.getWidth()/100, bmp1.getHeight()/900, null);
        return bmOverlay;
    }

    /**
     * The onlinestatus drawable is the base layer, so its dimensions fix the size of every marker
     * icon; the drawable whose id is bArray is composed on top by overlay.
     */
    private Bitmap setImageId(int bArray) {
        int bankID = getResources().getIdentifier("onlinestatus", "drawable", getPackageName());
        Bitmap bmp2 =  BitmapFactory.decodeResource(getResources(), bArray);
        Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), bankID);
        return overlay(bmp1,bmp2);
    }
}
