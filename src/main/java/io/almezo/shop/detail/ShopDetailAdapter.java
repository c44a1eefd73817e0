/*
 * Lays out a shop detail page as a RecyclerView of typed rows: the shop header and action row,
 * then optional time, recommend and shelf sections. serializeType builds the list of row types
 * from the three product lists, and getItemCount and getItemViewType read that list.
 * onBindViewHolder maps a position back to a product index by subtracting the rows placed before
 * its section. Recommend and shelf products are shown three per row, and time products one per
 * row. Header data and counts come from SetPrivilege, SetIndex and SetCount, which only store
 * values.
 */
package io.almezo.shop.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.models.Shop;
import io.almezo.models.ShopDetailPrivilege;
import io.almezo.shop.R;

import java.util.ArrayList;

public class ShopDetailAdapter extends RecyclerView.Adapter{
    public Shop mShop;
    public ShopDetailPrivilege mSdp;
    public static final String TAG = "ShopDetailAdapter";
    /**
     * Row type ids returned by getItemViewType; each picks a layout and holder in
     * onCreateViewHolder, and TIME_HEADER and RECOMMEND_HEADER share one holder class.
     */
    private static final int SHOP_HEADER = 1;
    private static final int SHOP_ACTION = 2;
    private static final int SHELF_HEADER = 3;
    private static final int SHELF_ITEM = 4;
    private static final int TIME_HEADER = 5;
    private static final int TIME_ITEM = 6;
    private static final int RECOMMEND_HEADER = 7;
    private static final int RECOMMEND_ITEM = 8;
    private Context mContext;
    private ArrayList<Product> mProductList;
    private ArrayList<Product> mTimeProductList;
    private ArrayList<Product> mRecommendProductList;
    /**
     * One entry per row, in display order; it is the only source of the item count and the view
     * types.
     */
    private ArrayList<Integer> mTypeList = new ArrayList<>();
    private int mIndex;
    private int mPoroductCount;
    private int mPostCount;
    private int mReviewCount;
    private ItemClickListener mItemClickListener;

    /**
     * The lists are kept by reference and the row types are built here. If a list changes later,
     * serializeType has to run again before the adapter is notified, or the row count and types
     * stay as they were.
     */
    public ShopDetailAdapter(Context context, Shop shop, ArrayList<Product> products, ArrayList<Product> timeProducts, ArrayList<Product> recommendProducts){
        mContext = context;
        mShop = shop;
        mProductList = products;
        mRecommendProductList = recommendProducts;
        mTimeProductList = timeProducts;
        serializeType();
    }
    public void setItemClickListener(ItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // The returned count is mTypeList.size(), so rows exist only as serializeType laid them
        // out.
        int count = 2;
        if(mProductList.size() > 0) {
            count++;
        }
        int shelfCount = mProductList.size() / 3;
        if(mProductList.size() % 3 > 0){
            shelfCount++;
        }
        if(mTimeProductList.size() > 0){
            count++;
            count += mTimeProductList.size();
        }
        int remcommendCount = mRecommendProductList.size() / 3;
        if(mRecommendProductList.size() % 3 > 0){
            remcommendCount++;
        }
        count += shelfCount + remcommendCount;

        return mTypeList.size();
    }

    /**
     * The order is fixed: header at 0, action at 1, then the time header and one row per time
     * product, then the recommend header and ceil(n/3) rows, then the shelf header and ceil(n/3)
     * rows. An empty list adds no header. For example, 2 time, 4 recommend and 7 shelf products
     * give 2 + 3 + 3 + 4 = 12 rows.
     */
    public void serializeType(){
        mTypeList.clear();
        mTypeList.add(0, SHOP_HEADER);
        mTypeList.add(1, SHOP_ACTION);
        int index = 1;
        if(mTimeProductList.size() > 0){
            index++;
            mTypeList.add(index, TIME_HEADER);
            for (int i = 0; i < mTimeProductList.size(); i++){
                index++;
                mTypeList.add(index, TIME_ITEM);
            }
        }

        if(mRecommendProductList.size() > 0){
            index++;
            mTypeList.add(index, RECOMMEND_HEADER);
            int recommendCount = mRecommendProductList.size() / 3;
            for (int i = 0; i < recommendCount; i++){
                index++;
                mTypeList.add(index, RECOMMEND_ITEM);
            }
            // A leftover group of one or two products still gets its own row.
            if(mRecommendProductList.size() % 3 > 0){
                index++;
                mTypeList.add(index, RECOMMEND_ITEM);
            }
        }

        if(mProductList.size() > 0){
            index++;
            mTypeList.add(index, SHELF_HEADER);
            int count = mProductList.size() / 3;
            for (int i = 0; i < count; i++){
                index++;
                mTypeList.add(index, SHELF_ITEM);
            }
            if(mProductList.size() % 3 > 0){
                index++;
                mTypeList.add(index, SHELF_ITEM);
            }
        }
    }

    /**
     * Stored for the action row's badges; rows already bound show the new values only after the
     * adapter is notified.
     */
    public void SetCount(int productCount, int postCount, int reviewCount){
        mPoroductCount = productCount;
        mPostCount = postCount;
        mReviewCount = reviewCount;
    }

    @Override
    public int getItemViewType(int position) {
        return mTypeList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        Fresco.initialize(mContext);
        // Each type inflates its own layout, and every holder gets the same click listener, so all
        // rows report clicks to one place.
        switch (viewType){
            case SHOP_HEADER: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_detail_head, parent, false);
                holder = new ShopDetailHeadViewHolder(view, mItemClickListener);
                break;
            }
            case SHOP_ACTION: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_detail_action, parent, false);
                holder = new ShopDetailActionViewHolder(view, mItemClickListener);
                break;
            }
            case TIME_HEADER:
            case RECOMMEND_HEADER:{
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_detail_sale_header, parent, false);
                holder = new ShopSaleProductHeaderViewHolder(view, mItemClickListener);
                break;
            }
            case SHELF_HEADER:{
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_detail_shelf_header, parent, false);
                holder = new ShopDetailShelfHeaderViewHolder(view, mItemClickListener);
                break;
            }
            case TIME_ITEM: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_time_product, parent, false);
                holder = new ShopTimeProductViewHolder(view, mItemClickListener);
                break;
            }
            case RECOMMEND_ITEM:{
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_detail_recommend, parent, false);
                holder = new ShopDetailRecommendViewHolder(view, mItemClickListener);
                break;
            }

            case SHELF_ITEM:{
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_detail_shelf, parent, false);
                holder = new ShopDetailShelfViewHolder(view, mItemClickListener);
                break;
            }

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)){
            case SHOP_HEADER:
                ShopDetailHeadViewHolder sdhVH = (ShopDetailHeadViewHolder)holder;
                // The header receives mSdp and mIndex as last set, which are still null and 0 if
                // SetPrivilege or SetIndex has not been called.
                sdhVH.Bind(mContext, mShop, mSdp, mIndex);
                break;
            case SHOP_ACTION:
                ShopDetailActionViewHolder actionVH = (ShopDetailActionViewHolder)holder;
                actionVH.bind(mContext, mProductList, mPoroductCount, mPostCount, mReviewCount);
                break;
            case SHELF_HEADER:
                ShopDetailShelfHeaderViewHolder shelfHeader = (ShopDetailShelfHeaderViewHolder)holder;
                shelfHeader.bind(mContext);
                break;
            case TIME_HEADER:
                ShopSaleProductHeaderViewHolder timeHeader = (ShopSaleProductHeaderViewHolder)holder;
                timeHeader.bind(mContext, "团购");
                break;
            case RECOMMEND_HEADER: {
                ShopSaleProductHeaderViewHolder recommendHeader = (ShopSaleProductHeaderViewHolder) holder;
                recommendHeader.bind(mContext, "推荐");
                break;
            }
            case TIME_ITEM:{
                ShopTimeProductViewHolder spVH = (ShopTimeProductViewHolder)holder;
                // Time rows start at position 3, right after the header, action and time header,
                // so position 3 binds product 0.
                spVH.bind(mContext, mTimeProductList.get(position - 3));
                break;
            }
            case RECOMMEND_ITEM:{
                ShopDetailRecommendViewHolder recommendVH = (ShopDetailRecommendViewHolder)holder;
                // Subtracts the rows before the first recommend row; with 2 time products the
                // recommend header is at 5 and its first row at 6, and 6 - 3 - 3 gives row 0,
                // which holds products 0 to 2.
                int index = position - 3;
                if(mTimeProductList.size() > 0){
                    //minus time header & count
                    index -= mTimeProductList.size() + 1;
                }
                int firstIndex = index * 3 + 0;
                int secondIndex = index * 3 + 1;
                int thirdIndex = index * 3 + 2;
                Product first = null;
                Product second = null;
                Product third = null;
                // Slots past the end of the list stay null, so the last row may carry only one or
                // two products; for example, 4 products leave row 1 with product 3 alone.
                if(mRecommendProductList.size() > firstIndex) first = mRecommendProductList.get(firstIndex);
                if(mRecommendProductList.size() > secondIndex) second = mRecommendProductList.get(secondIndex);
                if(mRecommendProductList.size() > thirdIndex) third = mRecommendProductList.get(thirdIndex);
                recommendVH.bind(mContext, first, second, third);
                break;
            }
            case SHELF_ITEM:{
                // The shelf index also skips the recommend header and its ceil(n/3) rows; with 2
                // time and 4 recommend products the first shelf row is at 9, and 9 - 3 - 3 - 1 - 1
                // - 1 gives 0.
                ShopDetailShelfViewHolder shelfAll = (ShopDetailShelfViewHolder)holder;
                //real index
                int index = position - 3;
                if(mTimeProductList.size() > 0){
                    //minus time header & count
                    index -= mTimeProductList.size() + 1;
                }
                if(mRecommendProductList.size() > 0){
                    //minus recommend header & count
                    index -= 1;
                    index -= mRecommendProductList.size() / 3;
                    if(mRecommendProductList.size() % 3 > 0) {
                        index--;
                    }
                }
                int firstIndex = index * 3 + 0;
                int secondIndex = index * 3 + 1;
                int thirdIndex = index * 3 + 2;
                Product first = null;
                Product second = null;
                Product third = null;
                if(mProductList.size() > firstIndex) first = mProductList.get(firstIndex);
                if(mProductList.size() > secondIndex) second = mProductList.get(secondIndex);
                if(mProductList.size() > thirdIndex) third = mProductList.get(thirdIndex);
                shelfAll.bind(mContext, first, second, third);
                break;
            }

        }
    }

    /**
     * Stored for the shop header row only; this method does not notify the adapter.
     */
    public void SetPrivilege(ShopDetailPrivilege sdp){
        mSdp = sdp;
    }

    public void SetIndex(int index){ mIndex = index;}
}
