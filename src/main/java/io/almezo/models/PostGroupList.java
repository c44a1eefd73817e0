/*
 * One page of PostGroup items; items starts empty.
 */
package io.almezo.models;

import java.util.ArrayList;

public class PostGroupList {

    public ArrayList<PostGroup> items = new ArrayList<>();

    public String href;
    public int count;
    public int total;
}
