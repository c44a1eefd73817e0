/*
 * Page of shelves with total and count; items starts as an empty list, so a response without items
 * still leaves a list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ShelfList {

    public ArrayList<Shelf> items;
    public int total;
    public int count;

    public ShelfList() {
        items = new ArrayList<>();
    }
}
