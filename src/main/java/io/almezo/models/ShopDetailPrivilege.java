/*
 * Holds a privilege amount, percent and description with a Privilege list, which starts empty
 * rather than null.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ShopDetailPrivilege {
    public double amount;
    public String description;
    public ArrayList<Privilege> shopDiscounts;
    public double percent;

    public ShopDetailPrivilege(){

        shopDiscounts = new ArrayList<>();

    }
}
