/*
 * Links a user to a coupon with a type, the JSON "id" in apiID and a time kept as a plain string.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class UserCoupon {

    public User user;
    public Coupon coupon;
    public String type;

    @SerializedName("id")
    public String apiID;
    public String time;

}
