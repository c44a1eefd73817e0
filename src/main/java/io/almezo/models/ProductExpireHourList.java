/*
 * ProductExpireHour choices and their count; items starts empty.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ProductExpireHourList {

    public ArrayList<ProductExpireHour> items = new ArrayList<>();

    public int count;
}
