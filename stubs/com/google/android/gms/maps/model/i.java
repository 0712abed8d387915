// Stand-in for Google Maps' MarkerOptions.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class i {
    public LatLng position;
    public String title;
    public String snippet;
    public Bitmap icon;

    /** position */
    public i a(LatLng position) {
        this.position = position;
        return this;
    }

    /** title */
    public i a(String title) {
        this.title = title;
        return this;
    }

    /** snippet */
    public i b(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** icon */
    public i a(Bitmap icon) {
        this.icon = icon;
        return this;
    }
}
