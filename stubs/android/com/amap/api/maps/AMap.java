/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which no package registry serves: the map a
 * MapView holds. Nothing is drawn and no tiles are fetched; the map keeps its state so the app's
 * code runs against it:
 * - the camera: it starts at (0, 0), zoom 3; moveCamera/animateCamera apply a CameraUpdate at
 *   once (zoom kept within 3..20) and then call the camera listener's onCameraChange and
 *   onCameraChangeFinish with the new position; getCameraPosition() returns it;
 * - the markers added with addMarker(...) until clear();
 * - the location source: activated with the map's listener while a source is set and
 *   setMyLocationEnabled(true) holds, deactivated when either goes; the positions it reports
 *   are kept as the map's own position;
 * - the listeners the app sets; onMapLoaded is called once, through the main thread's Handler,
 *   after the MapView's onCreate(...) (or after the listener is set, when that comes later).
 *   Markers are never tapped, so the marker, info window and map click listeners are only kept.
 */
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);

    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private boolean mSourceActive;
    /** The map's own position, as its location source last reported it. */
    private Location mMyLocation;
    private final LocationSource.OnLocationChangedListener mLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mMyLocation = location;
                }
            };

    private boolean mLoaded;
    private boolean mDestroyed;
    private OnMapLoadedListener mOnMapLoadedListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMapClickListener mOnMapClickListener;

    AMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setLocationSource(LocationSource source) {
        if (source == mLocationSource) {
            return;
        }
        if (mSourceActive) {
            mSourceActive = false;
            mLocationSource.deactivate();
        }
        mLocationSource = source;
        updateLocationSource();
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        updateLocationSource();
    }

    private void updateLocationSource() {
        boolean active = mMyLocationEnabled && mLocationSource != null && !mDestroyed;
        if (active && !mSourceActive) {
            mSourceActive = true;
            mLocationSource.activate(mLocationListener);
        } else if (!active && mSourceActive) {
            mSourceActive = false;
            mLocationSource.deactivate();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** The markers on the map. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** Removes every marker. */
    public void clear() {
        mMarkers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition moved = update.applyTo(mCamera);
        mCamera = new CameraPosition(moved.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, moved.zoom)));
        OnCameraChangeListener listener = mOnCameraChangeListener;
        if (listener != null) {
            listener.onCameraChange(mCamera);
            listener.onCameraChangeFinish(mCamera);
        }
    }

    /** Nothing is drawn, so the camera gets where it goes at once, as with moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mOnMapLoadedListener = listener;
        if (mLoaded) {
            postLoaded();
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /** MapView.onCreate: the map counts as loaded from here on. */
    void loaded() {
        if (mLoaded || mDestroyed) {
            return;
        }
        mLoaded = true;
        postLoaded();
    }

    private void postLoaded() {
        final OnMapLoadedListener listener = mOnMapLoadedListener;
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mOnMapLoadedListener == listener) {
                    listener.onMapLoaded();
                }
            }
        });
    }

    /** MapView.onCreate with a saved state: the camera as it was saved. */
    void restoreCamera(CameraPosition position) {
        mCamera = position;
    }

    /** MapView.onDestroy: the source is deactivated, the markers go and no callback follows. */
    void destroy() {
        mDestroyed = true;
        updateLocationSource();
        mMarkers.clear();
        mHandler.removeCallbacksAndMessages(null);
    }
}
