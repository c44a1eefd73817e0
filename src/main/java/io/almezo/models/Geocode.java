/*
 * Holds a geocoding result: full address, adcode, and latitude and longitude as doubles.
 */
package io.almezo.models;

public class Geocode {
    public String fullAddress;
    public int adcode;
    public double lat;
    public double lng;
}
