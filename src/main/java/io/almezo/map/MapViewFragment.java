package io.almezo.map;

import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import io.almezo.common.BaseFragment;

/**
 * A screen showing a map: it hands its life cycle on to the MapView. The map goes with the view;
 * a new view makes a new map.
 */
abstract class MapViewFragment extends BaseFragment {
    protected MapView mMapView;
    protected AMap mAMap;

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mMapView = null;
        mAMap = null;
    }
}
