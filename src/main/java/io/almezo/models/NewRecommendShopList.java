/*
 * One page of NewRecommendShop items; items starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class NewRecommendShopList {

    public ArrayList<NewRecommendShop> items = new ArrayList<>();

    public int count;
    public int total;
    public int limit;

}
