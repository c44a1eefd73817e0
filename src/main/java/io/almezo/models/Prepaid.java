/*
 * Holds one prepaid option of a shop with integer price and appendPrice; apiID comes from the JSON
 * key id.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class Prepaid {

    @SerializedName(value = "id")
    public String apiID;

    public String type;
    public int price;
    public int appendPrice;
    public String description;
    public Shop shop;
}
