/*
 * Pairs a Logistics courier company with a courierNumber string.
 */
package io.almezo.models;

public class Courier {

    public Logistics courierCompany;
    public String courierNumber;
}
