/*
 * Holds one post group with name, order, orderBy, the isFav flag and two assets; AssetID,
 * GrayAssetID and ID are transient, so Gson skips them.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class PostGroup {

    @SerializedName(value = "id")
    public String apiId;

    public String href;
    public String type;
    public String name;
    public int order;
    public String orderBy;
    public boolean isFav;

    public transient String AssetID;
    public transient String GrayAssetID;

    public Asset asset;
    public Asset grayAsset;

    @SerializedName(value = "androidID")
    public transient int ID;
}
