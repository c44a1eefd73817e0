/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which no package registry serves: a change
 * of a map's camera, made by CameraUpdateFactory and applied by AMap.moveCamera(...) or
 * animateCamera(...). It sets the target, the zoom, or both; what it leaves unset stays.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng mTarget;
    private final Float mZoom;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(mTarget != null ? mTarget : current.target,
                mZoom != null ? mZoom : current.zoom);
    }
}
