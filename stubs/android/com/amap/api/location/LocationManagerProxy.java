/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no package registry serves:
 * the location device. It has no radio or GPS; its position is a setting, the Java system
 * properties "almezo.location.lat" and "almezo.location.lng" (decimal degrees; 31.2304 and
 * 121.4737 when unset), read at every fix. A value that is not a number gives a failed fix
 * (error code 1) instead.
 *
 * requestLocationData(...) delivers the first fix to the listener on the main thread through a
 * Handler, shortly (100 ms) after the request, then one every minTime milliseconds while the
 * listener stays registered (only the first one when minTime is 0 or less). A successful fix
 * closer than minDistance metres to the last one delivered is not delivered. removeUpdates(...)
 * and destroy() stop the deliveries.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private static final String LAT_PROPERTY = "almezo.location.lat";
    private static final String LNG_PROPERTY = "almezo.location.lng";
    private static final double DEFAULT_LAT = 31.2304;
    private static final double DEFAULT_LNG = 121.4737;

    private static final long FIRST_FIX_DELAY_MS = 100;
    private static final int ERROR_INVALID_SETTING = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Updates> mUpdates = new HashMap<>();

    private LocationManagerProxy() {
    }

    /**
     * A proxy of its own for each call; the context is not needed by the stand-in.
     */
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /**
     * Registers listener for fixes from provider; a listener registered again has its earlier
     * request replaced.
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
                                    AMapLocationListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        removeUpdates(listener);
        Updates updates = new Updates(provider, minTime, minDistance, listener);
        synchronized (mUpdates) {
            mUpdates.put(listener, updates);
        }
        mHandler.postDelayed(updates, FIRST_FIX_DELAY_MS);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Updates updates;
        synchronized (mUpdates) {
            updates = mUpdates.remove(listener);
        }
        if (updates != null) {
            mHandler.removeCallbacks(updates);
        }
    }

    public void destroy() {
        synchronized (mUpdates) {
            mUpdates.clear();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    private boolean isRegistered(Updates updates) {
        synchronized (mUpdates) {
            return mUpdates.get(updates.mListener) == updates;
        }
    }

    private static AMapLocation readFix(String provider) {
        String latText = System.getProperty(LAT_PROPERTY);
        String lngText = System.getProperty(LNG_PROPERTY);
        double lat;
        double lng;
        try {
            lat = latText != null ? Double.parseDouble(latText.trim()) : DEFAULT_LAT;
            lng = lngText != null ? Double.parseDouble(lngText.trim()) : DEFAULT_LNG;
        } catch (NumberFormatException e) {
            return new AMapLocation(provider, new AMapLocException(ERROR_INVALID_SETTING,
                    "invalid location setting " + LAT_PROPERTY + "=" + latText + ", "
                            + LNG_PROPERTY + "=" + lngText));
        }
        AMapLocation fix = new AMapLocation(provider, new AMapLocException(0, "success"));
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /**
     * One listener's request; runs on the main thread for each fix.
     */
    private final class Updates implements Runnable {
        private final String mProvider;
        private final long mMinTime;
        private final float mMinDistance;
        private final AMapLocationListener mListener;
        private AMapLocation mLastDelivered;

        Updates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
            mProvider = provider;
            mMinTime = minTime;
            mMinDistance = minDistance;
            mListener = listener;
        }

        @Override
        public void run() {
            if (!isRegistered(this)) {
                return;
            }
            AMapLocation fix = readFix(mProvider);
            boolean succeeded = fix.getAMapException().getErrorCode() == 0;
            boolean tooClose = succeeded && mLastDelivered != null && mMinDistance > 0
                    && mLastDelivered.distanceTo(fix) < mMinDistance;
            if (!tooClose) {
                if (succeeded) {
                    mLastDelivered = fix;
                }
                mListener.onLocationChanged(fix);
            }
            if (mMinTime > 0 && isRegistered(this)) {
                mHandler.postDelayed(this, mMinTime);
            }
        }
    }
}
