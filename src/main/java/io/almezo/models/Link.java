/*
 * Holds one link entry with title, brief, content url and asset; AssetID and ID are transient, so
 * only asset travels in JSON.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class Link {
    public String type;
    public String title;
    public String brief;
    public String contentUrl;
    public String href;

    @SerializedName(value = "id")
    public String apiID;

    @SerializedName(value = "androidId")
    public transient int ID;

    public transient String AssetID;
    public Asset asset;

    public Link(){}
}
