/*
 * One page of Privilege items; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class Privileges {

    public ArrayList<Privilege> items = new ArrayList<>();

    public int count;
    public int total;
    public int limit;
}
