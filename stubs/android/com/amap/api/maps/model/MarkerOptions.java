/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which no package registry serves: what a
 * marker is made from by AMap.addMarker(...), built in chained calls.
 */
package com.amap.api.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    LatLng getPosition() {
        return mPosition;
    }
}
