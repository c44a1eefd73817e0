/*
 * One page of Ad entries; items stays an empty list when the response omits it.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 广告数据
 */
public class AdList {
    public String href;
    public int count;
    public int total;
    public int limit;
    public ArrayList<Ad> items = new ArrayList<>();
}
