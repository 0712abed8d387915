// Stand-in for Google Maps' MarkerOptions.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class MarkerOptions {
    public LatLng position;
    public String title;
    public String snippet;
    public Bitmap icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /**
     * Takes a Bitmap where Google Maps takes a BitmapDescriptor.
     */
    public MarkerOptions icon(Bitmap icon) {
        this.icon = icon;
        return this;
    }
}
