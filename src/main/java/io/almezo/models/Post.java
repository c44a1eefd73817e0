/*
 * Holds one shop post, mapped from JSON by Gson and passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package io.almezo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Post implements Parcelable {
    public String type;
    public String content;
    public Date creationTime;

    @SerializedName(value = "id")
    public String apiID;

    @SerializedName(value = "androidID")
    public transient int ID;

    public String href;
    public transient String ShopID;

    public Shop shop;
    public AssetList assets;
    public boolean isLike;
    public int likeCount;
    public int readCount;

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ID is transient for Gson but is still written here, so it survives parceling.
        dest.writeInt(this.ID);
        dest.writeString(this.apiID);
        dest.writeString(this.href);
        dest.writeString(this.type);
        dest.writeString(this.content);
        // A null creationTime is written as -1 and read back as null.
        dest.writeLong(creationTime != null ? creationTime.getTime() : -1);
        // Shop must implement Parcelable; its class name and contents are written here.
        dest.writeParcelable(this.shop, 0);
        // The flag travels as one byte, and any nonzero byte reads back as true.
        dest.writeByte(this.isLike ? (byte) 1 : (byte) 0);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.readCount);
        dest.writeString(this.ShopID);
    }

    public Post() {
    }

    /**
     * Reads must follow the order of writeToParcel exactly; one missed or extra read shifts every
     * later field.
     */
    protected Post(Parcel in) {
        this.ID = in.readInt();
        this.apiID = in.readString();
        this.href = in.readString();
        this.type = in.readString();
        this.content = in.readString();
        long tmpCreationTime = in.readLong();
        this.creationTime = tmpCreationTime == -1 ? null : new Date(tmpCreationTime);
        this.shop = in.readParcelable(Shop.class.getClassLoader());
        // assets is not written to the parcel, so it is not read back either
        this.isLike = in.readByte() != 0;
        this.likeCount = in.readInt();
        this.readCount = in.readInt();
        this.ShopID = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild a Post from a Parcel.
     */
    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
