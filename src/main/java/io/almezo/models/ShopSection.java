/*
 * Groups shops under a titled section for a list, with a normal and a gray asset whose ID strings
 * are transient and kept out of Gson. StartIndex, order and the category fields are plain data,
 * and shops starts as an empty list.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ShopSection implements ItemType {

    public Asset            asset;
    public transient String AssetID;

    public Asset            grayAsset;
    public transient String GrayAssetID;

    public String           SectionTitle;
    public String           SectionHref;

    public int              StartIndex;

    public ArrayList<Shop> shops;

    public int categoryShopNum;
    public int order;
    public String categoryName;
    public Category category;
    public String categoryDisplay;

    public ShopSection() {
        shops = new ArrayList<>();
    }

    /**
     * Returns 1, distinguishing sections from shops, which return 2.
     */
    @Override
    public int GetItemType() {
        return 1;
    }
}
