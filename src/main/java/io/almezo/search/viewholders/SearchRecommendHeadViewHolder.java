/*
 * Holds the recommendation page's top bar: a back control whose clicks go to the shared listener
 * with the row position, and a search field exposed for callers to read or change.
 */
package io.almezo.search.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import io.almezo.common.ItemClickListener;
import io.almezo.search.R;

public class SearchRecommendHeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public View mGotoBack;
    public EditText mSearchField;
    private ItemClickListener mListener;

    public SearchRecommendHeadViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mGotoBack = itemView.findViewById(R.id.goto_back);
        mSearchField = (EditText) itemView.findViewById(R.id.search_field);
        mListener = listener;
        // Only the back control is registered, so the search field reports no clicks through this
        // holder.
        mGotoBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
