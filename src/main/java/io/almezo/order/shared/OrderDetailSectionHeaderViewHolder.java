/*
 * Holds a section title row in an order detail list: bind sets the title text, and onClick
 * forwards clicks with the adapter position.
 */
package io.almezo.order.shared;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.order.R;

public class OrderDetailSectionHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener mListener;

    private TextView mTitle;

    public OrderDetailSectionHeaderViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;

        mTitle = (TextView) itemView.findViewById(R.id.title_txt);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * The title is the only bound data, so unlike the other holders no Context or Order is needed.
     */
    public void bind(String title) {
        mTitle.setText(title);
    }
}
