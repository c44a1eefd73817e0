/*
 * Holds one fans entry linking a user to a shop with an amount and a time; the transient ID is
 * skipped by Gson.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Fans {
    public String type;
    public double amount;
    public boolean isFirst;
    public Date time;
    public int order;

    @SerializedName(value = "id")
    public String apiID;
    public String href;

    public User user;
    public Shop shop;

    @SerializedName(value = "androidID")
    public transient int ID;
}
