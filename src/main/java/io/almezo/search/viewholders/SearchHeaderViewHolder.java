/*
 * Holds the count label of a list section header and writes a section total into it;
 * SearchResultAdapter uses it for both the shop and product headers.
 */
package io.almezo.search.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.search.R;

public class SearchHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView mItemCountText;
    private ItemClickListener mListener;

    public SearchHeaderViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mItemCountText = (TextView) itemView.findViewById(R.id.item_count_text);
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void bind(int total) {
        // The whole label is overwritten on every bind, wrapping the total in the same fixed text,
        // so a recycled header never keeps an old total.
        mItemCountText.setText("(总" + total + "个)");
    }
}
