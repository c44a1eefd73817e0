package io.almezo.shelf.shelfList;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.shelf.R;

/**
 * The trailing "add" row of the shelf list. A tap reports the item_add_shelf view to the listener.
 */
public class ShelfAddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ItemClickListener mListener;
    public TextView Add;

    public ShelfAddViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.mListener = listener;

        Add = (TextView) itemView.findViewById(R.id.item_add_shelf);
        Add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
