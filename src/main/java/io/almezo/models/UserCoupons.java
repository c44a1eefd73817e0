/*
 * Page of user coupons with total, limit and count; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class UserCoupons {

    public ArrayList<UserCoupon> items;

    public int total;

    public int limit;

    public int count;

    public UserCoupons(){
        this.items = new ArrayList<>();
    }
}
