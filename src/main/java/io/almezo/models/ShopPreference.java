/*
 * Links a shop and a user with a type, amount, time, two remaining balances and an order value, as
 * mapped by Gson from JSON.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ShopPreference {

    @SerializedName("id")
    public String ApiID;

    /**
     * Not transient, unlike the ID fields in Shop and User, so Gson does map it to and from
     * androidID; UserID and ShopID stay out of JSON.
     */
    @SerializedName("androidID")
    public int ID;

    public transient String UserID;

    public transient String ShopID;

    public Shop shop;

    public User user;

    public String type;

    public double amount;

    public Date time;

    public double almezoRemain;

    public double remain;

    public String href;

    public int order;

}
