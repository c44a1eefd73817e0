/*
 * Describes a shop as exchanged with the API through Gson and passed between Android components as
 * a Parcelable. Gson fills the plain fields, nests Category, Asset, PostList and User objects, and
 * maps JSON "id" to apiId. Transient fields such as ID, CoverID, LogoID, OrderCount and UserID are
 * skipped under Gson's default settings and must be set in code. Parceling carries only four
 * fields, written and read in the same order, so every other field is left at its default after a
 * round trip.
 */
package io.almezo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Shop implements ItemType, Parcelable {

    /**
     * Transient, so under Gson's default exclusions the androidID name is never read or written
     * and ID keeps whatever code assigns.
     */
    @SerializedName("androidID")
    public transient int    ID;

    @SerializedName("id")
    public String           apiId;

    public String           name;
    public String           introduction;
    public double           lat;
    public double           lng;
    public int              distance;
    public String           ShopType;
    public String           ShopOneLiner;
    public Category         category;
    public boolean          isFav;
    public String           image;
    public boolean          isVisit;
    public String           status;
    public String           fullAddress;
    public String           telephone;

    public String           categoryDisplay;
    public String           CategoryID;
    public String           href;
    public double           fare;
    public int              isPrepaid;
    public boolean          isHaveProduct;
    public boolean          isUseDiscount;

    public int              startHour;
    public int              endHour;

    public Asset            coverAsset;
    public Asset            logoAsset;
    public transient String CoverID;
    public transient String LogoID;

    public PostList         posts;
    public String           almeZoNumber;
    public String           shopCode;
    public Shop() {
    }

    /**
     * Returns 2 to tell shop rows apart from ShopSection, which returns 1, wherever both are
     * handled as ItemType.
     */
    @Override
    public int GetItemType() {
        return 2;
    }

    public String           alipayAccount;
    public String           alipayName;

    public transient int        OrderCount;

    public User owner;

    public transient String     UserID;

    // 店铺的一些信息
    public int favCount;
    public int goodCount;
    public int middleCount;
    public int badCount;
    public int browseCount;
    public int reviewCount;


    /**
     * Reads the four strings in exactly the order writeToParcel writes them; changing one side
     * without the other shifts values into the wrong fields. Every other field keeps its Java
     * default, so lat and lng come back as 0 and isFav as false.
     */
    private Shop(Parcel in){
        apiId = in.readString();
        name = in.readString();
        fullAddress = in.readString();
        telephone = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apiId);
        dest.writeString(name);
        dest.writeString(fullAddress);
        dest.writeString(telephone);
    }

    /**
     * Required by Parcelable; Android uses it to rebuild single Shop objects and Shop arrays from
     * a Parcel.
     */
    public static final Creator<Shop> CREATOR
            = new Creator<Shop>() {
        public Shop createFromParcel(Parcel in) {
            return new Shop(in);
        }

        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };
}
