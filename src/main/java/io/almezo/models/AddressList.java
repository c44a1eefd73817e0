/*
 * One page of Address records; items has no initializer, so it is null when omitted.
 */
package io.almezo.models;

import java.util.ArrayList;

public class AddressList {

    public ArrayList<Address> items;

    public int count;
    public int total;
    public int limit;

    public String href;
}
