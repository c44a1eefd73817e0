/*
 * Holds one product as parsed by Gson, with its prices, shelf, shop, category, images, and count
 * and expiry fields; ShelfID, ShopID, AssetID and ID are transient, so Gson skips them by default.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Product {
    public double price;
    public String name;
    public String description;

    @SerializedName(value = "id")
    public String apiID;

    @SerializedName(value = "androidID")
    public transient int ID;

    public Shelf shelf;
    public Shop shop;
    public ProductCategory productCategory;
    public Date deliveryTime;
    public boolean isTime;
    public Asset asset;
    public AssetList assets;

    public double originPrice;
    public String unit;
    public boolean isPass;

    public boolean isRecommend;
    /**
     * Basket.getSum charges maxPrice instead of price whenever maxPrice is above zero.
     */
    public double maxPrice;

    public String href;

    public int expireHour;
    public int sellNum;
    public int num;
    public int distance;
    public Date expireTime;

    public boolean state;

    public boolean isService;
    public boolean isSend;

    public transient String ShelfID;
    public transient String ShopID;
    public transient String AssetID;

}
