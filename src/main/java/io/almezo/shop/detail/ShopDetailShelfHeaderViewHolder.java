/*
 * Holds the header row of a shop's product shelf: bind sets a fixed shelf title, and taps on the
 * "more" button go to an ItemClickListener with the row's adapter position.
 */
package io.almezo.shop.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.shop.R;

import java.text.DecimalFormat;

public class ShopDetailShelfHeaderViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /**
     * May be null; then taps on the more button are ignored.
     */
    public ItemClickListener mListener;

    public TextView mShelfName;
    public View     mMoreButton;
    public TextView mShelfProductCount;

    private final static DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    public ShopDetailShelfHeaderViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);

        mListener = listener;

        mShelfName = (TextView) itemView.findViewById(R.id.shelf_name);
        mMoreButton = itemView.findViewById(R.id.more_btn);

        // Only the more button is clickable; the title view gets no handler.
        mMoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null)
            mListener.onItemClick(v, getAdapterPosition());
    }

    /**
     * The context is not used; the title is always the fixed label "全部".
     */
    public void bind(Context context) {
        mShelfName.setText("全部");
    }
}
