/*
 * One page of Order items; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class OrderList {
    public ArrayList<Order> items = new ArrayList<>();

    public int count;
    public int total;
    public int limit;
}
