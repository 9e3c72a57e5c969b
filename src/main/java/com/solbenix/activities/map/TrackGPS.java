/*
 * Takes a one-time snapshot of the device position in the constructor and answers later calls from
 * it. Nothing updates that snapshot afterwards, so a new TrackGPS is needed to see a newer fix.
 */
package com.solbenix.activities.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import timber.log.Timber;

/**
 * The device's last known position, the newest fix of the enabled providers.
 */
public class TrackGPS {
    private Location location;

    public TrackGPS(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return;
        try {
            // Only enabled providers are asked, and the fix with the latest timestamp wins,
            // whichever provider gave it.
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (location == null || fix.getTime() > location.getTime())) {
                    location = fix;
                }
            }
        } catch (SecurityException e) {
            Timber.e(e, "No location permission");
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // 0.0 comes back when there is no fix, and 0.0 is also a real coordinate, so callers check
        // canGetLocation first.
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }

    /**
     * Offers the location settings when there is no fix.
     */
    public void showSettingsAlert(final Activity activity, String title, String message, String yesText, String noText) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesText, (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(noText, (dialog, which) -> dialog.cancel())
                .show();
    }
}
