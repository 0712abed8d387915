/*
 * Shows a map for the tracking number passed in Key_GPS, with one marker per scan whose post
 * office has stored coordinates. onCreate hosts a MapFragment in a frame built in code. Once the
 * map is ready, showPostOffices reads the scan rows and each office's GPSTrack row through
 * TrackDatabaseHelper.
 */
package com.lorvezo.lazylist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map of one item (extra Key_GPS, the tracking number): a marker for each post office of its
 * scans whose GPSTrack row holds coordinates.
 */
public class MapV2Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        // The fragment transaction needs a container id, so the frame built in code gets a
        // generated one.
        frame.setId(View.generateViewId());
        setContentView(frame);
        MapFragment fragment = new MapFragment();
        getFragmentManager().beginTransaction().add(frame.getId(), fragment).commit();
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                showPostOffices(map);
            }
        });
    }

    private void showPostOffices(GoogleMap map) {
        String itemId = getIntent().getStringExtra("Key_GPS");
        TrackDatabaseHelper db = new TrackDatabaseHelper(this);
        // PostID and ScanLocation are read with the same arguments, so index i pairs an office id
        // with its marker title.
        String[] postIds = db.queryDetailColumn("HistoryDetail", "PostID", itemId, "1");
        String[] locations = db.queryDetailColumn("HistoryDetail", "ScanLocation", itemId, "1");
        for (int i = 0; postIds != null && i < postIds.length; i++) {
            String[] gps = db.queryPostColumn("GPSTrack", "PostGPS", postIds[i]);
            // The first stored value is split as "latitude,longitude"; for example "13.73, 100.52"
            // gives 13.73 and 100.52 after trimming.
            String[] latLng = gps == null ? null : gps[0].split(",");
            // Offices with no row, with fewer than two parts, or with a first part of -1 get no
            // marker.
            if (latLng == null || latLng.length < 2 || latLng[0].trim().equals("-1")) {
                continue;
            }
            LatLng point = new LatLng(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
            map.addMarker(new MarkerOptions().position(point).title(locations[i]));
            // The camera moves to each new marker at zoom 12, so it ends on the last marker
            // placed.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 12f));
        }
    }
}
