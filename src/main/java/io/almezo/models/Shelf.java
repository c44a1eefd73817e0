/*
 * Holds one shop shelf as parsed by Gson, with JSON "id" in apiID and its products nested; the
 * transient ID and ShopID stay out of JSON.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class Shelf {

    @SerializedName("id")
    public String   apiID;

    @SerializedName("androidId")
    public transient int    ID;

    public transient String ShopID;
    public String   type;
    public String   name;
    public int      order;
    public String   href;
    public ProductList  products;
}
