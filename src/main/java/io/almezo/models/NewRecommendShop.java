/*
 * Holds one recommended shop entry with its order, orderCount and distance, and its discounts as
 * Privilege items, which start as an empty list.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewRecommendShop {

    @SerializedName(value = "id")
    public String apiID;

    public int order;
    public String type;
    public int orderCount;
    public int distance;
    public Shop shop;
    public String href;

    public ArrayList<Privilege> shopDiscounts = new ArrayList<>();

}
