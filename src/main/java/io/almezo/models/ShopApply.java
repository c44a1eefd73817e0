/*
 * Collects the data of a shop application for Gson, including identity and license image assets.
 * isVisit is a boxed Boolean, so unlike Shop's primitive field it can stay null when the JSON
 * omits it.
 */
package io.almezo.models;

public class ShopApply {

    public Shop shop;
    public String telephone;
    public String shopName;
    public String shopCode;
    public String address;
    public String introduction;
    public double lng;
    public double lat;
    public int adcode;
    public Landmark landmark;
    public Asset coverAsset;
    public Asset logoAsset;
    public Asset idFrontAsset;
    public Asset idBackAsset;
    public Asset licenseAsset;
    public String idNumber;
    public boolean isPersonal;
    public Category category;
    public String almeZoNumber;
    public Boolean isVisit;
}
