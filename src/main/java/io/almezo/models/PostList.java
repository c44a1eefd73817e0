/*
 * One page of Post items; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class PostList {
    public String href;

    public int count;
    public int limit;
    public int total;

    public ArrayList<Post> items = new ArrayList<>();
}
