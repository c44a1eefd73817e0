/*
 * Page of ShopPreference entries with count, total, limit and href; items starts empty rather than
 * null.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ShopPreferenceList {

    public ArrayList<ShopPreference> items;
    public int count;
    public int total;
    public int limit;
    public String href;

    public ShopPreferenceList() {
        items = new ArrayList<>();
    }
}
