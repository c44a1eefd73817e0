/*
 * List of NewShelfProduct groups with a count; items starts empty.
 */
package io.almezo.models;

import java.util.ArrayList;

public class NewShelfProductList {
    public ArrayList<NewShelfProduct> items = new ArrayList<>();
    public int count;
}
