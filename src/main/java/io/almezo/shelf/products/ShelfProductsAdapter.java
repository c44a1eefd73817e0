/*
 * Feeds a list of Product items into ShelfProductViewHolder rows inflated from item_shelf_product.
 * The selling flag and the click listener are copied into each holder when it is created. The
 * listener must therefore be set before the first rows are built, and one adapter shows either
 * selling or non-selling products.
 */
package io.almezo.shelf.products;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.shelf.R;

import java.util.ArrayList;

public class ShelfProductsAdapter extends RecyclerView.Adapter<ShelfProductViewHolder> {

    // The list of products.
    private ArrayList<Product> mList;

    // The context.
    private Context mContext;

    // The flag indicate whether selling.
    private boolean mIsSelling = false;

    private ItemClickListener mItemClickListener;

    /**
     * The list is held by reference, so items added or removed later need a notify call on this
     * adapter before they appear.
     */
    public ShelfProductsAdapter(Context context, ArrayList<Product> data, boolean isSelling) {
        mContext = context;
        mList = data;
        mIsSelling = isSelling;
    }

    @Override
    public ShelfProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_shelf_product, parent, false);

        return new ShelfProductViewHolder(view, mIsSelling, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(ShelfProductViewHolder holder, int position) {
        Product product = mList.get(position);

        holder.bind(mContext, product);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

}
