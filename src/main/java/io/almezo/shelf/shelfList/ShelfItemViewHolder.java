/*
 * Holds one row of the shelf list, whose name, delete, move-up and body views all report taps
 * through the same listener, together with the row's adapter position.
 */
package io.almezo.shelf.shelfList;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.shelf.R;

public class ShelfItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ItemClickListener mListener;
    public TextView Name;
    public TextView Delete;
    public TextView Up;
    public  View Item;

    public ShelfItemViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.mListener = listener;

        Name = (TextView)itemView.findViewById(R.id.shelf_name);
        Delete = (TextView)itemView.findViewById(R.id.delete);
        Up = (TextView)itemView.findViewById(R.id.up);
        Item = (View)itemView.findViewById(R.id.item_shelf);

        Delete.setOnClickListener(this);
        Up.setOnClickListener(this);
        Item.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener tells the actions apart by the View it receives, since all three views
        // share this handler; with a null listener, taps do nothing.
        if (mListener!=null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
