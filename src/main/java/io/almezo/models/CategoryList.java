/*
 * One page of Category items; items stays empty when the response omits it.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 分类
 */
public class CategoryList {

    public ArrayList<Category> items = new ArrayList<>();

    public String href;
    public int total;
    public int limit;
    public int count;
}
