/*
 * Holds a list of orders with amount, remain and paging values; orders starts empty.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ExpenseRecord {

    public ArrayList<Order> orders = new ArrayList<>();

    public double amount;
    public double almezoRemain;
    public int total;
    public double remain;
    public int limit;
}
