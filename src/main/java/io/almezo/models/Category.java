/*
 * Holds one category node parsed by Gson; children nests another CategoryList, so categories form
 * a tree.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import io.almezo.data.R;

/**
 * 分类
 */
public class Category {

    @SerializedName(value = "id")
    public String apiId;

    @SerializedName(value = "androidID")
    public transient int ID;

    public String href;
    public String type;
    public String name;
    public String displayName;
    public int categoryType;

    public boolean isPersonal;
    public int order;
    public String icon;
    public CategoryList children;

    /**
     * 分类类型：1为实体分类，2为虚拟分类
     */
    public final static int TYPE_PHYSICAL = 1;
    public final static int TYPE_VIRTUAL = 2;

    /**
     * Returns the same drawable id for every category, ignoring icon and categoryType.
     */
    public int getIconResource() {
        return R.drawable.icon_beauty;
    }

    public Category(){

    }

    @Override
    public String toString(){
        return this.displayName;
    }
}
