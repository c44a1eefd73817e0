package io.almezo.shop.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.shop.R;

/**
 * The last row of the category list (layout item_more_section); the adapter sets the button's
 * text, and a tap goes to the listener with the adapter position.
 */
public class MoreSectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView MoreButton;
    public ItemClickListener mListener;

    public MoreSectionViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        MoreButton = (TextView) itemView.findViewById(R.id.more_section_button);
        MoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
