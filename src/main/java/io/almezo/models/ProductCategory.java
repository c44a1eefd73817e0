/*
 * Holds one product category with a level field; subCategories nests another ProductCategoryList,
 * so categories form a tree.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

public class ProductCategory {
    @SerializedName(value = "id")
    public String apiId;

    public String href;
    public String type;

    public int categoryId;

    public String name;
    public ProductCategoryList subCategories;
    public int level;
    public String iconUrl;
    public int entityID;

}
