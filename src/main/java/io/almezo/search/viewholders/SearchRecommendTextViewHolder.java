package io.almezo.search.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.search.R;

/**
 * A title row of the recommendation page; its text comes from the layout.
 */
public class SearchRecommendTextViewHolder extends RecyclerView.ViewHolder {

    public TextView mRecommendText;
    private ItemClickListener mListener;

    public SearchRecommendTextViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mRecommendText = (TextView) itemView.findViewById(R.id.recommend_text);
        mListener = listener;
    }
}
