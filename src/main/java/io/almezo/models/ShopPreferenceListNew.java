/*
 * Page of ShopPreferenceNew entries with count, total and limit but no href; items starts empty.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ShopPreferenceListNew {

    public ArrayList<ShopPreferenceNew> items;
    public int count;
    public int total;
    public int limit;

    public ShopPreferenceListNew() {
        items = new ArrayList<>();
    }
}
