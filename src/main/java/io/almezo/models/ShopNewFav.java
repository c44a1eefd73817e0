/*
 * Pairs a ShopPreference with a percent and ShopDiscount entries; shopDiscounts starts as an empty
 * list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ShopNewFav {
    public double percent;
    public ShopPreference shopPreference;
    public ArrayList<ShopDiscount> shopDiscounts;

    public ShopNewFav(){
        shopDiscounts = new ArrayList<>();
    }
}
