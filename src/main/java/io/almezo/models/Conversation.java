/*
 * Holds one conversation with its shop, initiating user and nested messages. creationTime and
 * lastUpdateTime default to the time of construction and keep it when Gson finds no value. ShopID,
 * UserID, UnreadCount and ID are transient, so Gson skips them by default.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Conversation {

    @SerializedName(value = "id")
    public String ApiID;

    @SerializedName(value = "androidId")
    public transient int ID;

    public transient String ShopID;
    public transient String UserID;

    public String status;
    public String Target;
    public String TargetImage;
    public transient int UnreadCount;

    public String href;
    public User initiatedBy;
    public MessageList messages;
    public Date creationTime = new Date();
    public Date lastUpdateTime = new Date();

    public Shop shop;
    public String lastUpdate;
}
