/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no package registry serves:
 * a fix delivered by LocationManagerProxy, an android.location.Location carrying its outcome
 * (getAMapException().getErrorCode() == 0 when it holds a position).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final AMapLocException mException;

    AMapLocation(String provider, AMapLocException exception) {
        super(provider);
        mException = exception;
    }

    public AMapLocException getAMapException() {
        return mException;
    }

    /**
     * The street address of the fix. The stand-in does no reverse geocoding, so there is none.
     */
    public String getAddress() {
        return null;
    }
}
