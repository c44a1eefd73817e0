/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which no package registry serves: the view
 * that shows a map, here a plain FrameLayout that draws nothing and keeps its AMap. The hosting
 * fragment or activity forwards its lifecycle: onCreate marks the map loaded (restoring the
 * camera onSaveInstanceState saved), onDestroy ends it; onResume and onPause have nothing to
 * start or stop.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {

    private static final String STATE_LAT = "com.amap.api.maps.MapView.latitude";
    private static final String STATE_LNG = "com.amap.api.maps.MapView.longitude";
    private static final String STATE_ZOOM = "com.amap.api.maps.MapView.zoom";

    private final AMap mMap = new AMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
            mMap.restoreCamera(new CameraPosition(
                    new LatLng(savedInstanceState.getDouble(STATE_LAT),
                            savedInstanceState.getDouble(STATE_LNG)),
                    savedInstanceState.getFloat(STATE_ZOOM)));
        }
        mMap.loaded();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mMap.getCameraPosition();
        outState.putDouble(STATE_LAT, camera.target.latitude);
        outState.putDouble(STATE_LNG, camera.target.longitude);
        outState.putFloat(STATE_ZOOM, camera.zoom);
    }

    public void onDestroy() {
        mMap.destroy();
    }
}
