/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which no package registry serves: the
 * controls a map shows. Nothing is drawn, so the settings are only kept.
 */
package com.amap.api.maps;

public final class UiSettings {

    private boolean mScaleControlsEnabled;
    private boolean mZoomControlsEnabled = true;
    private boolean mMyLocationButtonEnabled;

    UiSettings() {
    }

    public void setScaleControlsEnabled(boolean enabled) {
        mScaleControlsEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
