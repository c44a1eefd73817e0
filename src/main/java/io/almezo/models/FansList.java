/*
 * One page of Fans entries; items stays empty rather than null when omitted.
 */
package io.almezo.models;

import java.util.ArrayList;

public class FansList {

    public int count;
    public int limit;
    public int total;
    public ArrayList<Fans> items = new ArrayList<>();
}
