package io.almezo.search.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.almezo.common.ItemClickListener;

/**
 * The trailing row shown while shops or products are still loading; it takes no clicks.
 */
public class SearchLoadingViewHolder extends RecyclerView.ViewHolder {

    private ItemClickListener mListener;

    public SearchLoadingViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
    }
}
