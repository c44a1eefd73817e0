/*
 * Holds one address record exchanged through Gson, with receiver details, status flags, its
 * landmark and its owning user.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class Address {
    public String type;
    public String addressName;
    public String receiver;
    public String telephone;
    public String href;

    @SerializedName(value = "id")
    public String apiID;

    /**
     * Gson skips transient fields by default, so this ID and UserID stay on the client; the
     * androidID name is never used.
     */
    @SerializedName(value = "androidID")
    public transient int ID;
    public String LandmarkID;
    public transient String UserID;

    public String address;

    public boolean isDefault;
    public boolean isDelete;
    public boolean state;

    public Landmark landmark;
    public User user;

    @Override
    public String toString(){
        return "Address @ " + href;
    }
}
