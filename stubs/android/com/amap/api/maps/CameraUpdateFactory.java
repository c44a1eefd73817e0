/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which no package registry serves: makes the
 * camera changes the app applies to its map.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Moves the camera's target to latLng, keeping the zoom. */
    public static CameraUpdate changeLatLng(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latLng must not be null");
        }
        return new CameraUpdate(latLng, null);
    }

    /** Sets the zoom level, keeping the target. */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
