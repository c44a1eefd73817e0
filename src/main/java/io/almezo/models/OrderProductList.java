/*
 * Holds an order's product lines and their count; items starts empty.
 */
package io.almezo.models;

import java.util.ArrayList;

public class OrderProductList {
    public int count;
    public ArrayList<OrderProduct> items = new ArrayList<>();
}
