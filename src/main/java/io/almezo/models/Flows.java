/*
 * Holds one flow entry: its order, shop, time, total, remark and several type fields, with ApiID
 * read from the JSON key id.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Flows {

    @SerializedName(value = "id")
    public String ApiID;

    public String href;
    public Order order;
    public Date time;
    public double total;
    public String type;
    public String typeName;
    public String typeColor;
    public String flowType;
    public String remark;
    public Shop shop;
}
