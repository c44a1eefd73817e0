/*
 * Describes one Sku of a product with UPC, price, list price, category and images; imageUrls
 * starts empty.
 */
package io.almezo.models;

import java.util.ArrayList;

public class Sku {

    public String id;

    public String name;

    public String upc;

    public String productId;

    public double price;

    public double listPrice;

    public String imageUrl;

    public ArrayList<String> imageUrls;

    public ProductCategory category;

    public String href;


    public Sku() {
        this.imageUrls = new ArrayList<>();
    }

}
