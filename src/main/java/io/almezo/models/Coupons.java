/*
 * One page of Coupon items; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * Coupon的Collection类
 */
public class Coupons {
    public ArrayList<Coupon> items = new ArrayList<>();

    public int count;
    public int total;
    public int limit;
    public String href;

}
