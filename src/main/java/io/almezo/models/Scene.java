/*
 * Holds one scene with name, order and two assets, asset and grayAsset; AssetID, GrayAssetID and
 * ID are transient and skipped by Gson.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class Scene {

    @SerializedName(value = "id")
    public String apiId;

    public String href;
    public String type;
    public String name;
    public int order;

    @SerializedName(value = "androidID")
    public transient int ID;
    public transient String AssetID;
    public transient String GrayAssetID;

    public Asset asset;
    public Asset grayAsset;
}
