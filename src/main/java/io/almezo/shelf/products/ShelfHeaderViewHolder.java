/*
 * Shows a shelf section header with the shelf's name and forwards clicks on the shelf_header view
 * to the ItemClickListener, along with the adapter position.
 */
package io.almezo.shelf.products;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Shelf;
import io.almezo.shelf.R;

public class ShelfHeaderViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {

    public TextView mShelfName;

    public View mMoreButton;

    public ItemClickListener mListener;

    public ShelfHeaderViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);

        mListener = listener;

        mShelfName = (TextView) itemView.findViewById(R.id.shelf_name);
        mMoreButton = itemView.findViewById(R.id.shelf_header);

        mMoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click is dropped.
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * A null shelf gets a fixed fallback label, so the previous row's name is never left in place.
     */
    public void bind(Context context, Shelf shelf) {
        if (shelf != null) {
            mShelfName.setText(shelf.name);
        } else {
            mShelfName.setText("其他");
        }
    }

}
