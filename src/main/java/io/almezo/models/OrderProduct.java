/*
 * One order line: the product, its name, its price and num.
 */
package io.almezo.models;

public class OrderProduct {
    public Product product;
    public String productName;
    public double price;
    public int num;
}
