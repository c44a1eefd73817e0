/*
 * Links a user to a category with an order; UserID, CategoryID and ID are transient, so Gson skips
 * them.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class RecommendCategory {

    @SerializedName(value = "id")
    public String apiID;

    public User user;
    public int order;
    public Category category;

    public transient String UserID;
    public transient String CategoryID;

    @SerializedName(value = "androidID")
    public transient int ID;
}
