/*
 * A RecyclerView adapter shows product categories in one of two modes. In flat mode each list
 * entry is a TYPE_LV1 row. In level-2 mode, updateLookup flattens the list into maps keyed by
 * position: each top category becomes a TYPE_LV2 row, followed by its subcategories as TYPE_LV3
 * rows. getItemCount, getItemViewType and onBindViewHolder read those maps, so updateLookup must
 * run again after the list changes and before the adapter is notified.
 */
package io.almezo.shelf.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.ProductCategory;
import io.almezo.shelf.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectProductCategoryAdapter extends RecyclerView.Adapter {
    private static final int TYPE_LV1 = 1;
    private static final int TYPE_LV2 = 2;
    private static final int TYPE_LV3 = 3;
    private ArrayList<ProductCategory> mList;
    private Context mContext;
    /**
     * Position to category for every row in level-2 mode. It is only built in that mode.
     */
    private HashMap<Integer, ProductCategory> mCategoryLookup;
    /**
     * Position to row type. Its size is the row count in level-2 mode.
     */
    private HashMap<Integer, Integer> mTypeLookup;
    private ItemClickListener mItemClickListener;
    /**
     * Chooses flat or flattened two-level display. It is fixed at construction.
     */
    private boolean mIsLevel2;

    public SelectProductCategoryAdapter(Context context, ArrayList<ProductCategory> data, boolean isLevel2) {
        mContext = context;
        mList = data;
        mIsLevel2 = isLevel2;
        if (mIsLevel2) {
            updateLookup();
        }
    }

    /**
     * Example: top categories A with two subcategories and B with none give 0=A (LV2), 1 and 2 =
     * A's subcategories (LV3), 3=B (LV2), four rows in all. A null subCategories or items adds no
     * child rows.
     */
    public void updateLookup() {
        mCategoryLookup = new HashMap<>();
        mTypeLookup = new HashMap<>();
        ProductCategory lv1;
        ProductCategory lv2;
        int count = 0;
        for (int i = 0; i < mList.size(); i++) {
            lv1 = mList.get(i);
            mCategoryLookup.put(count, lv1);
            mTypeLookup.put(count, TYPE_LV2);
            count++;
            if (lv1.subCategories != null && lv1.subCategories.items != null) {
                for (int j = 0; j < lv1.subCategories.items.size(); j++) {
                    lv2 = lv1.subCategories.items.get(j);
                    mCategoryLookup.put(count, lv2);
                    mTypeLookup.put(count, TYPE_LV3);
                    count++;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return (!mIsLevel2 ? mList.size() : mTypeLookup.size());
    }

    @Override
    public int getItemViewType(int position) {
        return (!mIsLevel2 ? TYPE_LV1 : mTypeLookup.get(position));
    }

    /**
     * Reads the level-2 type map, so it applies only in level-2 mode.
     */
    public boolean getIsLv2(int position) {
        return mTypeLookup.get(position) == TYPE_LV2;
    }

    @Override
    public SelectProductCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectProductCategoryViewHolder vh = null;
        View v;
        switch (viewType) {
            case TYPE_LV1:
                v = LayoutInflater.from(mContext).inflate(R.layout.item_product_category_lv1, parent, false);
                // The listener is captured when the holder is created. A later
                // setItemClickListener reaches only holders created afterwards.
                vh = new SelectProductCategoryViewHolder(v, mItemClickListener);
                break;
            case TYPE_LV2:
                v = LayoutInflater.from(mContext).inflate(R.layout.item_product_category_lv2, parent, false);
                vh = new SelectProductCategoryViewHolder(v, mItemClickListener);
                break;
            case TYPE_LV3:
                v = LayoutInflater.from(mContext).inflate(R.layout.item_product_category_lv3, parent, false);
                vh = new SelectProductCategoryViewHolder(v, mItemClickListener);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductCategory category;
        SelectProductCategoryViewHolder vh;
        // All three cases bind the same way. They differ only in where the category comes from:
        // the list by index in flat mode, the flattened map otherwise.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_LV1:
                category = mList.get(position);
                vh = (SelectProductCategoryViewHolder) holder;
                vh.bind(mContext, category);
                break;
            case TYPE_LV2:
                category = mCategoryLookup.get(position);
                vh = (SelectProductCategoryViewHolder) holder;
                vh.bind(mContext, category);
                break;
            case TYPE_LV3:
                category = mCategoryLookup.get(position);
                vh = (SelectProductCategoryViewHolder) holder;
                vh.bind(mContext, category);
                break;
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * The flattened map holds both top categories and subcategories at their row positions.
     * getIsLv2 tells which kind a position holds.
     */
    public ProductCategory getLv3Category(int position) {
        return mCategoryLookup.get(position);
    }
}
