/*
 * Holds one coupon with its price, minPrice, availability and expiry flags, and its shop; ApiID is
 * read from the JSON key id.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class Coupon {

    @SerializedName(value = "id")
    public String ApiID;

    public double price;
    public boolean isAvailable;
    public boolean isExpired;
    public String expiredTime;
    public double minPrice;
    public Shop shop;
}
