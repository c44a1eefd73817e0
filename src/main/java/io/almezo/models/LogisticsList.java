/*
 * One page of Logistics items; items stays empty when omitted.
 */
package io.almezo.models;

import java.util.ArrayList;

public class LogisticsList {

    public ArrayList<Logistics> items = new ArrayList<>();

    public int count;
    public int total;
    public int limit;
}
