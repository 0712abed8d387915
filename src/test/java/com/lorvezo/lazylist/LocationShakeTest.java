/*
 * Opens LocationShake from drawer position 2 twice. The first time there is no known position, and
 * the location-settings alert is shown. The second time a GPS fix is set on the location manager,
 * and the screen shows the own-position marker, the post offices nearest first and the route
 * lines. Route drawing finishes in the background, so the test keeps settling until polylines
 * appear.
 */
package com.lorvezo.lazylist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** LocationShake from the drawer: the settings alert without a location, then offices and route. */
@RunWith(RobolectricTestRunner.class)
public class LocationShakeTest {

    @Test
    public void nearestPostOfficesAndTheRouteFromMyLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivitySlide slide = App.start(0);
        // Earlier started activities are dropped so that follow picks up the LocationShake that
        // was just launched.
        shadowOf(slide).clearNextStartedActivities();
        ListView drawer = (ListView) slide.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(null, 2, 2);
        App.follow(slide, LocationShake.class);
        // With no provider enabled, GPSTracker has no fix and shows its settings alert.
        assertEquals("ตำแหน่งปิดอยู่ เปิดการตั้งค่าตำแหน่งหรือไม่",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        LocationManager manager = (LocationManager) slide.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.73);
        here.setLongitude(100.52);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        drawer.performItemClick(null, 2, 2);
        LocationShake shake = App.follow(slide, LocationShake.class);
        GoogleMap map = ((MapFragment) shake.getFragmentManager().findFragmentById(R.id.map_shake)).map;
        // Runs up to 20 settle rounds, stopping as soon as a polyline exists.
        for (int i = 0; i < 20 && map.polylines.isEmpty(); i++) {
            App.settle();
        }
        String[] nearestFirst = {"ตำแหน่งของฉัน", "Bang Rak (10500)", "Pathum Wan (10330)",
                "Ratchadamnoen (10200)", "Phaya Thai (10400)", "Chatuchak (10900)"};
        for (int i = 0; i < nearestFirst.length; i++) {
            assertEquals(nearestFirst[i], map.markers.get(i).options.title);
        }
        // Five route lines are expected; the first begins at the set position's longitude 100.52,
        // and the fifth line's second point lies at 100.56.
        assertEquals(5, map.polylines.size());
        assertEquals(100.52, map.polylines.get(0).points.get(0).longitude, 1e-9);
        assertEquals(100.56, map.polylines.get(4).points.get(1).longitude, 1e-9);
        // The screen leaves its orientation unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, shake.getRequestedOrientation());

        // Options item 0 returns to MainActivitySlide.
        shadowOf(shake).clickMenuItem(0);
        assertEquals(".MainActivitySlide", shadowOf(shake).getNextStartedActivity().getComponent().getShortClassName());
    }
}
