// Stand-in for Google Maps' GoogleMap: keeps the markers, polylines and camera it is given.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.h;
import com.google.android.gms.maps.model.i;
import com.google.android.gms.maps.model.n;

import java.util.ArrayList;
import java.util.List;

public class c {
    public final List<h> markers = new ArrayList<>();
    public final List<n> polylines = new ArrayList<>();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private c_2 cameraListener;

    /** OnCameraChangeListener */
    public interface c_2 {
        void a(CameraPosition position);
    }

    /** addMarker */
    public h a(i options) {
        h marker = new h(options);
        markers.add(marker);
        return marker;
    }

    /** addPolyline */
    public void a(n options) {
        polylines.add(options);
    }

    /** moveCamera */
    public void a(a update) {
        camera = new CameraPosition(update.target != null ? update.target : camera.target,
                Float.isNaN(update.zoom) ? camera.zoom + update.zoomBy : update.zoom);
    }

    /** animateCamera: moves at once; the callback is not used. */
    public void a(a update, int durationMs, Object callback) {
        a(update);
    }

    /** A display switch (no effect here). */
    public void a(boolean enabled) {
    }

    /** A display switch (no effect here). */
    public void b(boolean enabled) {
    }

    /** setOnCameraChangeListener: the listener hears the current camera once, posted. */
    public void a(final c_2 listener) {
        cameraListener = listener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (cameraListener == listener) {
                        listener.a(camera);
                    }
                }
            });
        }
    }
}
