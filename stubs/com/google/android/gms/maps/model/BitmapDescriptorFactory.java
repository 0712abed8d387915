// Stand-in for Google Maps' BitmapDescriptorFactory: the descriptor is the bitmap itself.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static Bitmap fromBitmap(Bitmap image) {
        return image;
    }
}
