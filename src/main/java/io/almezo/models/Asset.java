/*
 * Describes a remote file by url, type and file type; ID and OwnerID are transient, so Gson leaves
 * them out by default.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class Asset {
    public String href;

    @SerializedName(value = "id")
    public String ApiID;

    @SerializedName(value = "androidId")
    public transient int ID;

    public transient String OwnerID;

    public String type;
    public String fileType;
    public String remoteUrl;
}
