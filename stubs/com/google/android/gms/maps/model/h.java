// Stand-in for Google Maps' Marker: the options it was added with.
package com.google.android.gms.maps.model;

public class h {
    public final i options;

    public h(i options) {
        this.options = options;
    }
}
