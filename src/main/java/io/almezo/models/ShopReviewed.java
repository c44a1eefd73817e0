/*
 * Carries a single result string as mapped from JSON.
 */
package io.almezo.models;

public class ShopReviewed {
    public String result;
}
