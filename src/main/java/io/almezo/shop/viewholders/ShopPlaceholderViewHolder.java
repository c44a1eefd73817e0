package io.almezo.shop.viewholders;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Category;
import io.almezo.shop.R;

/**
 * Stands for the shops of a category that has none (layout item_shop_placeholder); a tap on its
 * apply button goes to the listener with the adapter position.
 */
public class ShopPlaceholderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public View ApplyButton;
    public Category mCategory;
    public ItemClickListener mListener;

    public ShopPlaceholderViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        ApplyButton = itemView.findViewById(R.id.shop_apply);
        ApplyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Keeps the category the row stands for.
     */
    public void Bind(Category category, Activity activity) {
        mCategory = category;
    }
}
