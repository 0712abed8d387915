// Stand-in for Google Maps' PolylineOptions.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class n {
    public final List<LatLng> points = new ArrayList<>();
    public float width;
    public int color;
    public boolean geodesic;

    /** add */
    public n a(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    /** width */
    public n a(float width) {
        this.width = width;
        return this;
    }

    /** color */
    public n a(int color) {
        this.color = color;
        return this;
    }

    /** geodesic */
    public n a(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }
}
