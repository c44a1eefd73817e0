/*
 * Holds one privilege's total, minPrice, discount and percent as doubles; ApiID comes from the
 * JSON key id.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

/**
 * 特权
 */
public class Privilege {

    @SerializedName(value = "id")
    public String ApiID;

    public double total;
    public double minPrice;
    public double discount;
    public double percent;
}
