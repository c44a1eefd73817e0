/*
 * Holds one shop review with an overall score and three part scores, content and time; ShopID,
 * UserID and ID are transient, so Gson skips them.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Review {

    @SerializedName(value = "id")
    public String apiID;

    public String content;
    public int score;
    public int serviceScore;
    public int qualityScore;
    public int deliveryScore;
    public Shop shop;
    public User user;
    public Date time;
    public String href;

    public transient String ShopID;
    public transient String UserID;

    @SerializedName(value = "androidID")
    public transient int ID;
}
