/*
 * One page of Product items; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ProductList {

    public int count;
    public int total;
    public int limit;

    public ArrayList<Product> items = new ArrayList<>();
}
