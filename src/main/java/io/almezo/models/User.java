/*
 * Represents a user as mapped by Gson, with profile strings, an owned Shop, a head Asset and
 * addresses. ID, HeadID and ShopID are transient and stay out of JSON.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("androidID")
    public transient int    ID;

    @SerializedName("id")
    public String           apiId;

    public String           username;
    public String           nickname;
    public String           headImage;
    public String           gender;
    public String           type;
    public String           telephone;
    public String           href;
    public String           coverImage;
    public Shop             shop;
    public Asset            asset;
    public transient String HeadID;
    public AddressList      addresses;

    public transient String ShopID;

    /**
     * Derives the avatar from asset.remoteUrl, not from the headImage string, and returns null
     * when no asset is attached.
     */
    public String getHeadImage() {
        return asset != null ? asset.remoteUrl : null;
    }

    /**
     * Prefers nickname and falls back to username only when nickname is null; both null gives
     * null.
     */
    public String getName() {
        return nickname != null ? nickname : username;
    }
}
