/*
 * Holds money totals, a remaining amount and day and month record counts.
 */
package io.almezo.data;

public class ShopMoney {
    public double total, dayTotal, monthTotal, remain;
    public int dayRecords, monthRecores;
}
