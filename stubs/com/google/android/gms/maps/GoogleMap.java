// Stand-in for Google Maps' GoogleMap: keeps the markers, polylines and camera it is given.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public final List<Marker> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraListener;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    /**
     * Unlike Google Maps, a move here never notifies the camera-change listener.
     */
    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target != null ? update.target : camera.target,
                Float.isNaN(update.zoom) ? camera.zoom + update.zoomBy : update.zoom);
    }

    /** Moves at once; the callback is not used. */
    public void animateCamera(CameraUpdate update, int durationMs, Object callback) {
        moveCamera(update);
    }

    /** No effect here. */
    public void setTrafficEnabled(boolean enabled) {
    }

    /** No effect here. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** The listener hears the current camera once, posted. */
    public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
        cameraListener = listener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // A listener replaced or cleared before the post runs is skipped.
                    if (cameraListener == listener) {
                        listener.onCameraChange(camera);
                    }
                }
            });
        }
    }
}
