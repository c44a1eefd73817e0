/*
 * Page of ShopNewFav entries with count, total, limit and href; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ShopNewFavList {
    public ArrayList<ShopNewFav> items;
    public int              count;
    public int              total;
    public String           href;
    public int              limit;

    public ShopNewFavList() {
        items = new ArrayList<>();
    }
}
