// Stand-in for Google Maps' CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class b {

    /** newLatLngZoom */
    public static a a(LatLng target, float zoom) {
        return new a(target, zoom, 0);
    }

    /** newLatLngBounds: centres on the bounds and keeps the zoom. */
    public static a a(LatLngBounds bounds, int padding) {
        return new a(new LatLng((bounds.southwest.a + bounds.northeast.a) / 2,
                (bounds.southwest.b + bounds.northeast.b) / 2), Float.NaN, 0);
    }

    /** zoomOut */
    public static a a() {
        return new a(null, Float.NaN, -1);
    }

    /** zoomTo */
    public static a a(float zoom) {
        return new a(null, zoom, 0);
    }
}
