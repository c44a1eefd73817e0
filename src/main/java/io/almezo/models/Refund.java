/*
 * Holds a refund reason and a refund price.
 */
package io.almezo.models;

public class Refund {

    public String refundReason;
    public double refundPrice;
}
