/*
 * One page of ProductCategory items; items starts empty.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ProductCategoryList {

    public ArrayList<ProductCategory> items = new ArrayList<>();

    public String href;
    public int count;
    public int total;
}
