/*
 * Prepaid options and their count; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class PrepaidList {

    public ArrayList<Prepaid> items = new ArrayList<>();
    public int count;
}
