package com.lorvezo.lazylist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapFragment;

/**
 * The map of one item (extra Key_GPS, the tracking number): a marker for each post office of its
 * scans whose GPSTrack row holds coordinates.
 */
public class MapV2Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(View.generateViewId());
        setContentView(frame);
        MapFragment fragment = new MapFragment();
        getFragmentManager().beginTransaction().add(frame.getId(), fragment).commit();
        fragment.a(new com.google.android.gms.maps.e() {
            @Override
            public void a(com.google.android.gms.maps.c map) {
                showPostOffices(map);
            }
        });
    }

    private void showPostOffices(com.google.android.gms.maps.c map) {
        String itemId = getIntent().getStringExtra("Key_GPS");
        TrackDatabaseHelper db = new TrackDatabaseHelper(this);
        String[] postIds = db.queryDetailColumn("HistoryDetail", "PostID", itemId, "1");
        String[] locations = db.queryDetailColumn("HistoryDetail", "ScanLocation", itemId, "1");
        for (int i = 0; postIds != null && i < postIds.length; i++) {
            String[] gps = db.queryPostColumn("GPSTrack", "PostGPS", postIds[i]);
            String[] latLng = gps == null ? null : gps[0].split(",");
            if (latLng == null || latLng.length < 2 || latLng[0].trim().equals("-1")) {
                continue;
            }
            com.google.android.gms.maps.model.LatLng point = new com.google.android.gms.maps.model.LatLng(
                    Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
            map.a(new com.google.android.gms.maps.model.i().a(point).a(locations[i]));
            map.a(com.google.android.gms.maps.b.a(point, 12f));
        }
    }
}
