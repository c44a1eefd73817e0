/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which no package registry serves: what
 * feeds a map its own position. AMap activates its source, handing it the listener to report
 * positions to, while setMyLocationEnabled(true) holds, and deactivates it otherwise.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
