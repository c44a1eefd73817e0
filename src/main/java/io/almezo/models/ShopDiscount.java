/*
 * Holds a discount value with a minimum price and its href.
 */
package io.almezo.models;

public class ShopDiscount {

    public double discount;
    public double minPrice;
    public String href;

}
