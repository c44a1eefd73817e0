/*
 * Binds the action row of a shop detail list: a products button or its empty-state replacement,
 * posts and reviews buttons, and three count badges. Each button click is forwarded, with the
 * row's adapter position, to the listener supplied by the adapter, which tells the buttons apart
 * by view id.
 */
package io.almezo.shop.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.shop.R;

import java.util.ArrayList;

public class ShopDetailActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View mNoProductsButton;
    public View mProductsButton;
    public View mPostsButton;
    public View mReviewsButton;
    public TextView mProductCount;
    public TextView mPostCount;
    public TextView mReviewCount;
    private ItemClickListener mListener;

    /**
     * All four buttons share this holder as their click listener, so one onClick serves them.
     */
    public ShopDetailActionViewHolder(View itemView, ItemClickListener _listener) {
        super(itemView);
        mListener = _listener;
        mNoProductsButton = itemView.findViewById(R.id.no_product_btn);
        mPostsButton = itemView.findViewById(R.id.posts_btn);
        mReviewsButton = itemView.findViewById(R.id.reviews_btn);
        mProductsButton = itemView.findViewById(R.id.products_btn);

        mProductCount = (TextView) itemView.findViewById(R.id.product_count_tv);
        mPostCount = (TextView) itemView.findViewById(R.id.post_count_tv);
        mReviewCount = (TextView) itemView.findViewById(R.id.review_count_tv);

        mNoProductsButton.setOnClickListener(this);
        mProductsButton.setOnClickListener(this);
        mPostsButton.setOnClickListener(this);
        mReviewsButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if(mListener != null){
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void bind(Context context, ArrayList<Product> mProductList, int productCount, int postCount, int reviewCount) {
        //product
        if (mProductList.size() > 0) {
            // Which products button shows depends on whether the list is empty, not on
            // productCount, so an empty list shows the no-products button even when productCount
            // is positive.
            mNoProductsButton.setVisibility(View.GONE);
            mProductsButton.setVisibility(View.VISIBLE);
        } else {
            mNoProductsButton.setVisibility(View.VISIBLE);
            mProductsButton.setVisibility(View.GONE);
        }

        // Each badge follows the same rule: hidden at zero or below, "(n)" for 1 to 99, and
        // "(99+)" above that; for example, 42 shows (42) and 150 shows (99+).
        if (productCount > 0) {
            mProductCount.setVisibility(View.VISIBLE);
            if (productCount > 99) {
                mProductCount.setText("(99+)");
            } else {
                mProductCount.setText("(" + productCount + ")");
            }
        } else {
            mProductCount.setVisibility(View.GONE);
        }

        //post
        if (postCount > 0) {
            mPostCount.setVisibility(View.VISIBLE);
            if (postCount > 99) {
                mPostCount.setText("(99+)");
            } else {
                mPostCount.setText("(" + postCount + ")");
            }
        } else {
            mPostCount.setVisibility(View.GONE);
        }


        //review
        if (reviewCount > 0) {
            mReviewCount.setVisibility(View.VISIBLE);
            if (reviewCount > 99) {
                mReviewCount.setText("(99+)");
            } else {
                mReviewCount.setText("(" + reviewCount + ")");
            }
        } else {
            mReviewCount.setVisibility(View.GONE);
        }

    }
}
