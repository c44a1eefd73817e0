/*
 * Holds one conversation message with its content, type, status, price and optional asset. Gson
 * skips transient fields by default, so ID, AssetID, localAssetPath and remoteAssetUrl stay on the
 * client, while ConversationID and Confirmed are not transient and are serialized.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Message {

    @SerializedName(value = "id")
    public String apiID;

    @SerializedName(value = "androidId")
    public transient int ID;

    public String ConversationID;
    public Conversation conversation;
    public boolean isFromUser;
    public Date time;

    public Asset asset;

    /**
     * 消息内容。
     */
    public String content;
    public String messageType;
    public String messageStatus;
    public boolean Confirmed;

    public double price;

    public String href;

    /**
     * 客户端展示使用，非服务响应
     */
    public transient String AssetID;
    public transient String localAssetPath;
    public transient String remoteAssetUrl;

    public Message(){

    }
}
