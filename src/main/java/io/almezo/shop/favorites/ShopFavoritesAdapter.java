/*
 * Adapts the caller's ShopPreferenceNew list into item_shop_my_vip rows and leaves all display
 * work to ShopFavoriteItemViewHolder.bind. The list is held by reference, so the RecyclerView sees
 * changes to it only after the list's owner notifies the adapter.
 */
package io.almezo.shop.favorites;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.almezo.common.ItemClickListener;
import io.almezo.models.ShopPreferenceNew;
import io.almezo.shop.R;

import java.util.ArrayList;

public class ShopFavoritesAdapter extends RecyclerView.Adapter<ShopFavoriteItemViewHolder> {
    private Context mContext;
    private ArrayList<ShopPreferenceNew> mList;
    private ItemClickListener mItemClickListener;

    public ShopFavoritesAdapter(Context context, ArrayList<ShopPreferenceNew> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ShopFavoriteItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Fresco.initialize(mContext);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shop_my_vip, parent, false);
        // Each new holder gets the listener that is current at this moment and keeps it for its
        // whole life.
        return new ShopFavoriteItemViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(ShopFavoriteItemViewHolder holder, int position) {
        ShopPreferenceNew shop = mList.get(position);
        holder.bind(mContext, shop);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Call this before the RecyclerView creates its holders. Holders that already exist keep the
     * listener they were built with, which may be null.
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }
}
