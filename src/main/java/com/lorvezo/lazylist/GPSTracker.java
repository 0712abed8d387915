/*
 * Reads a last known position once, at construction, trying the GPS provider and then the network
 * provider and keeping the first non-null fix from an enabled one. A caller checks
 * getLocationAvailable before reading latitude or longitude, and calls showSettingsAlert when
 * there is no position. The public marker, map and icon fields are held for the caller; this
 * class's own methods do not use them.
 */
package com.lorvezo.lazylist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's last known position for LocationShake, from the platform's LocationManager
 * (GPS first, then the network). LocationShake hands it the "my point" marker, map and icon.
 */
public class GPSTracker {

    public String markerTitle;
    public com.google.android.gms.maps.model.Marker marker;
    public com.google.android.gms.maps.GoogleMap map;
    public Bitmap icon;

    private final Activity activity;
    private Location location;

    public GPSTracker(Activity activity) {
        this.activity = activity;
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        try {
            for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
                // The null check stops a network fix from replacing a GPS fix already found.
                if (location == null && manager.isProviderEnabled(provider)) {
                    location = manager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            // Without location permission the lookup throws; the tracker then reports no position
            // instead of failing.
            location = null;
        }
    }

    public boolean getLocationAvailable() {
        return location != null;
    }

    /**
     * Precondition: getLocationAvailable() is true, because location stays null when no provider
     * gave a fix.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /** Offers the location settings when no position is known. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.res_f1_msg_gps_title))
                .setMessage(activity.getString(R.string.res_f1_msg_gps_settings))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // OK opens the system location settings screen; Cancel only dismisses the
                        // dialog.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
