/*
 * Holds one advertisement parsed from JSON: its type, image asset, display order and url.
 */
package io.almezo.models;

public class Ad {
    public String adType;
    public Asset asset;
    public int order;
    public String url;
}
