/*
 * Wraps a ShopPreference with its id, percent and Privilege list; shopDiscounts starts as an empty
 * list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ShopPreferenceNew {
    public String id;
    public double percent;
    public ArrayList<Privilege> shopDiscounts;
    public ShopPreference shopPreference;

    public ShopPreferenceNew(){
        shopDiscounts = new ArrayList<>();
    }
}
