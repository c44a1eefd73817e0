/*
 * Feeds a list of Review objects into RecyclerView rows, inflating one review layout per row. It
 * leaves all field filling to ShopReviewViewHolder.bind. Each holder gets the click listener when
 * it is created, so the listener must be set before rows are created to reach them.
 */
package io.almezo.shop.review;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Review;
import io.almezo.shop.R;

import java.util.ArrayList;

public class ShopReviewListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<Review> mList;
    private ItemClickListener mItemClickListener;

    public ShopReviewListAdapter(Context context, ArrayList<Review> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shop_review, parent, false);
        return new ShopReviewViewHolder(mContext, view,mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only ShopReviewViewHolder.
        ShopReviewViewHolder eVH = (ShopReviewViewHolder) holder;

        Review estimate = mList.get(position);
        eVH.bind(estimate);
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so changes to it need a matching adapter notify call.
        return mList.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

}
