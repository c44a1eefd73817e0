/*
 * Page of Sku entries with count and limit; items starts empty.
 */
package io.almezo.models;

import java.util.ArrayList;

public class SkuList {

    public ArrayList<Sku> items;

    public int count;

    public int limit;

    public SkuList() {
        this.items = new ArrayList<>();
    }

}
