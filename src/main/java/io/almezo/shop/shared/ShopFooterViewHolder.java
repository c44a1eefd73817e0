/*
 * Holds the list footer's title and progress views, and passes a click on the footer, with its
 * position, to the ItemClickListener given at creation.
 */
package io.almezo.shop.shared;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.shop.R;

public class ShopFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView SectionTitle;
    public View Progress;
    public ItemClickListener mListener;
    public ShopFooterViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        SectionTitle = (TextView)itemView.findViewById(R.id.section_title);
        Progress = itemView.findViewById(R.id.progress);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getPosition());
        }
    }
}
