/*
 * Groups one Shelf with its products, which start as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class NewShelfProduct {
    public Shelf shelf;
    public ArrayList<Product> products = new ArrayList<>();
}
