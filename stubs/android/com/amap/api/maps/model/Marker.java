/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which no package registry serves: a marker
 * an AMap holds, at the position of its MarkerOptions, carrying an object of the app's choosing.
 * Nothing is drawn.
 */
package com.amap.api.maps.model;

public final class Marker {

    private final LatLng mPosition;
    private Object mObject;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }

    @Override
    public String toString() {
        return "Marker{position=" + mPosition + ", object=" + mObject + "}";
    }
}
