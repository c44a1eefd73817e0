/*
 * One page of Flows entries; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class FlowsList {

    public ArrayList<Flows> items = new ArrayList<>();

    public int count;
    public int total;
    public int limit;

    public String href;
}
