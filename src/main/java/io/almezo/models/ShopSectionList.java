/*
 * Page of shop sections with count, limit and href; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ShopSectionList {

    public ArrayList<ShopSection> items;
    public int count;
    public int limit;
    public String href;

    public ShopSectionList() {
        items = new ArrayList<>();
    }
}
