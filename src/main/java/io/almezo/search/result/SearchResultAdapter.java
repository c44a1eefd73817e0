/*
 * Lays out search results as one RecyclerView list: a shop section, then a product section with
 * two products per row, then an optional trailing loading row. getItemCount, getItemViewType and
 * the product index helpers all derive positions from the same inputs: the shop and product lists,
 * the public flags mShowMore, mShopLoaded and mProductLoaded, and the capped shop count.
 * onBindViewHolder picks data by type and position through those helpers, so any change to the
 * layout rules must be made in all of them together. Callers set the public flags and totals
 * directly, and the adapter reads them afresh on each query.
 */
package io.almezo.search.result;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.models.Shop;
import io.almezo.search.R;
import io.almezo.search.viewholders.SearchHeaderViewHolder;
import io.almezo.search.viewholders.SearchLoadingViewHolder;
import io.almezo.search.viewholders.SearchMoreViewHolder;
import io.almezo.search.viewholders.SearchProductViewHolder;
import io.almezo.search.viewholders.SearchShopViewHolder;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter {

    private static final int TYPE_SHOP_HEADER = 101;
    private static final int TYPE_SHOP = 102;
    private static final int TYPE_SHOP_MORE = 103;
    private static final int TYPE_PRODUCT_HEADER = 201;
    private static final int TYPE_PRODUCT = 202;
    private static final int TYPE_LOADING = 999;
    /**
     * The lists are held by reference, so changes the caller makes to them show up on the next
     * count and bind.
     */
    private ArrayList<Shop> mShopList;
    private ArrayList<Product> mProductList;
    /**
     * When true, every shop is listed, and the more button and the whole product section are left
     * out of the count.
     */
    public boolean mShowMore = false;
    /**
     * While either of these two flags is false, one loading row is appended at the end.
     */
    public boolean mShopLoaded = false;
    public boolean mProductLoaded = false;
    /**
     * Totals shown in the section headers; they are separate from the list sizes, so a header can
     * report more items than are loaded.
     */
    public int mShopTotal = 0, mProductTotal = 0;
    private ItemClickListener mItemClickListener;
    private Context mContext;

    public SearchResultAdapter(Context context, ArrayList<Shop> shops, ArrayList<Product> products) {
        super();
        mContext = context;
        mShopList = shops;
        mProductList = products;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Example: 5 shops with mShowMore false, and 5 products with loading still pending. That
        // gives 3 shops + header + more = 5, then 3 product rows + header = 4, then 1 loading row,
        // for 10 in all.
        int count = getShopCount();
        if (count > 0) {
            // Shop and header; when all shops are shown, only the shops are listed
            if (mShowMore) {
                return count + 1;
            }
            // Shop and header plus more button
            count += 2;
        }
        int productSize = mProductList.size();
        if (productSize > 0) {
            // Products (two products per row) and header
            if (productSize % 2 == 0) {
                count += (productSize / 2) + 1;
            } else {
                count += (productSize / 2 + 1) + 1;
            }
        }
        // Append a loading item
        if (!mShopLoaded || !mProductLoaded) {
            count++;
        }
        return count;
    }

    private int getShopCount() {
        // Without mShowMore at most 3 shops show; with it every shop shows.
        return mShowMore ? mShopList.size() : Math.min(3, mShopList.size());
    }

    public Shop getShop(int position) {
        // Position 0 is the shop header, so shop rows 1..n map to list indexes 0..n-1.
        return mShopList.get(position - 1);
    }

    public Product getLeftProduct(int position) {
        // Product rows start right after the product header. With shops, the header sits at
        // shopCount + 2, so with 3 shops position 6 gives row index 6 - 5 - 1 = 0. Without shops
        // the header is at 0 and position 1 gives index 0. Row index r holds products 2r and 2r+1.
        int index = getShopCount() > 0 ? position - (getShopCount() + 2) - 1 : position - 1;
        return mProductList.get(index * 2);
    }

    public Product getRightProduct(int position) {
        int index = getShopCount() > 0 ? position - (getShopCount() + 2) - 1 : position - 1;
        Product product = null;
        // The right slot stays null when the list has an odd length and this is the last row.
        if (mProductList.size() > (index * 2 + 1)) {
            product = mProductList.get(index * 2 + 1);
        }
        return product;
    }

    @Override
    public int getItemViewType(int position) {
        // type ends as the offset from shopCount to the product header. It is 1 with mShowMore and
        // 2 without, because the more button takes a row. It stays 0 when there are no shops,
        // which puts the header at position 0.
        int type = 0;
        int shopCount = getShopCount();
        if (shopCount > 0) {
            if (position == 0) {
                return TYPE_SHOP_HEADER;
            } else if (position > 0 && position <= shopCount) {
                return TYPE_SHOP;
            } else if (!mShowMore && position == shopCount + 1) {
                return TYPE_SHOP_MORE;
            } else {
                type = mShowMore ? 1 : 2;
            }
        }
        // The loading check comes before the product header check. With no shops and no products,
        // the only row (position 0) is therefore the loading row, not a header.
        if (position == getItemCount() - 1 && (!mShopLoaded || !mProductLoaded)) {
            return TYPE_LOADING;
        } else if (position == shopCount + type) {
            return TYPE_PRODUCT_HEADER;
        } else {
            return TYPE_PRODUCT;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v ;
        RecyclerView.ViewHolder vh = null;
        switch (viewType){
            case TYPE_SHOP_HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_shop_header, parent, false);
                // Shop and product headers share SearchHeaderViewHolder but inflate different
                // layouts.
                vh = new SearchHeaderViewHolder(v, mItemClickListener);
                break;
            case TYPE_SHOP:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_shop, parent, false);
                vh = new SearchShopViewHolder(v, mItemClickListener);
                break;
            case TYPE_SHOP_MORE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_shop_more, parent, false);
                vh = new SearchMoreViewHolder(v, mItemClickListener);
                break;
            case TYPE_PRODUCT_HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_product_header, parent, false);
                vh = new SearchHeaderViewHolder(v, mItemClickListener);
                break;
            case TYPE_PRODUCT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_product, parent, false);
                vh = new SearchProductViewHolder(v, mItemClickListener);
                break;
            case TYPE_LOADING:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_loading, parent, false);
                vh = new SearchLoadingViewHolder(v, mItemClickListener);
                break;
        }
        return vh;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        // The more button and loading rows carry no data, so they have no case here.
        switch (getItemViewType(position)) {
            case TYPE_SHOP:
                Shop shop = getShop(position);
                SearchShopViewHolder shopVH = (SearchShopViewHolder) recyclerViewHolder;
                shopVH.bind(mContext, shop);
                break;
            case TYPE_SHOP_HEADER:
                SearchHeaderViewHolder shopHeaderVH = (SearchHeaderViewHolder) recyclerViewHolder;
                shopHeaderVH.bind(mShopTotal);
                break;
            case TYPE_PRODUCT_HEADER:
                SearchHeaderViewHolder productHeaderVH = (SearchHeaderViewHolder) recyclerViewHolder;
                productHeaderVH.bind(mProductTotal);
                break;
            case TYPE_PRODUCT:
                // The left product must exist for every product row; the right one may be null,
                // and the holder then hides its cell.
                Product product1 = getLeftProduct(position);
                Product product2 = getRightProduct(position);
                SearchProductViewHolder productVH = (SearchProductViewHolder) recyclerViewHolder;
                productVH.bind(mContext, product1, product2);
                break;
        }

    }
}
