/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no package registry serves:
 * told of the fixes a LocationManagerProxy delivers. It is also an android.location
 * LocationListener, whose callbacks the stand-in never calls.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
