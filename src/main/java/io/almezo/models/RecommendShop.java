/*
 * Plain record of ids and shopOrder, with no Gson annotations or transient fields.
 */
package io.almezo.models;

public class RecommendShop {
    public int ID;
    public String CategoryID;
    public String ShopID;
    public String LandmarkID;
    public int shopOrder;
    public String UserID;
}
