/*
 * Holds one order as parsed by Gson: receiver contact, shop and user, money amounts as doubles,
 * status and type strings, countdowns, courier company and product lines; apiID is read from the
 * JSON key id.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Order {

    public String title;
    public String receiver;
    public String telephone;
    public String address;
    public String remark;
    public boolean isFirst;
    public boolean isSelfTake;
    public double fare;
    public double firstDiscount;
    public double price;

    public boolean isPriceModify;
    public Date creationTime;

    @SerializedName(value = "id")
    public String apiID;

    public String dealNumber;
    public String enterDealNumber;
    public String orderNumber;
    public String payType;
    public int confirmCountdown;

    public String refundReason;
    public String refundAccount;

    public String courierNumber;

    public double refundPrice;
    public double prepaidAmount;
    public double prepaidAppend;
    public double discount;
    public double almezoAmount;
    public double invalidPrice;

    public String discountDescription;
    public Date deliveryTime;
    public String status;
    public String orderType;
    public Shop shop;
    public String useType;

    public int reviewCountdown;
    public Date reviewTime;

    public User user;
    public Logistics courierCompany;
    /**
     * Starts as an empty OrderProductList, so a response that omits orderProducts still leaves a
     * non-null holder whose items list is empty.
     */
    public OrderProductList orderProducts = new OrderProductList();

    /**
     * ImageAsset
     */
    public Asset asset;
}
