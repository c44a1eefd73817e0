/*
 * Holds one geographic point with its names, lat and lng, and distance; apiID maps from id, and
 * Gson skips the transient ID.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * 坐标点
 */
public class Landmark {

    @SerializedName(value = "id")
    public String apiID;

    @SerializedName(value = "androidId")
    public transient int ID;

    public String fullName;
    public String fullAddress;
    public double lat;
    public double lng;
    public String type;

    /**
     * 相对值
     */
    public int distance;

    public String href;
}
