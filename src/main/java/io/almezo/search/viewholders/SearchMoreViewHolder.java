package io.almezo.search.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.almezo.common.ItemClickListener;
import io.almezo.search.R;

/**
 * The "more" row under the first shops; a tap on more_btn asks the listener to show all shops.
 */
public class SearchMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public View mMoreButton;
    private ItemClickListener mListener;

    public SearchMoreViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mMoreButton = itemView.findViewById(R.id.more_btn);
        mListener = listener;
        mMoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
