/*
 * Page of shops with count, total, limit and href; items starts empty so a response lacking items
 * still yields a list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ShopList {

    public ArrayList<Shop>  items;
    public int              count;
    public int              total;
    public String           href;
    public int              limit;

    public ShopList() {
        items = new ArrayList<>();
    }
}
