// Stand-in for Google Maps' LatLngBounds with its builder a_2.
package com.google.android.gms.maps.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static class a_2 {
        private double south = 90, west = 180, north = -90, east = -180;

        /** include */
        public a_2 a(LatLng point) {
            south = Math.min(south, point.a);
            north = Math.max(north, point.a);
            west = Math.min(west, point.b);
            east = Math.max(east, point.b);
            return this;
        }

        /** build */
        public LatLngBounds a() {
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
