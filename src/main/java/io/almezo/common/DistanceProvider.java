package io.almezo.common;

/**
 * DistanceProvider
 */
public interface DistanceProvider {

    /**
     * Gets the distance between 2 places.
     *
     * @return distance
     */
    public int getDistance(double lat1, double lng1, double lat2, double lng2);
}
