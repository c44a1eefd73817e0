/*
 * One page of Asset entries; items stays empty rather than null when omitted.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 非标
 */
public class AssetList {

    public String href;
    public int count;
    public int limit;

    public ArrayList<Asset> items = new ArrayList<>();
}
