/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which no package registry serves: where a
 * map's camera looks, its target point and zoom level; a value. AMap hands it to its camera
 * listeners and returns it from getCameraPosition().
 */
package com.amap.api.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
