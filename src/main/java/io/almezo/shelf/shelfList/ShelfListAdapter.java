/*
 * Lists the shelves, followed by one trailing row for adding a shelf. The add row's position is
 * always the list size, so the count is the size plus one and an empty list still shows the add
 * row alone. Shelf rows show only the name. Clicks go through the listener that is passed to each
 * holder when it is created.
 */
package io.almezo.shelf.shelfList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Shelf;
import io.almezo.shelf.R;

import java.util.ArrayList;

public class ShelfListAdapter extends RecyclerView.Adapter {
    private static final int TYPE_SHELF = 1;
    private static final int TYPE_ADD = 4;
    private ArrayList<Shelf> mList;
    private Context mContext;
    private ItemClickListener mItemClickListener;

    public ShelfListAdapter(Context context, ArrayList<Shelf> shelflist) {
        this.mContext = context;
        this.mList = shelflist;
    }

    @Override
    public int getItemCount() {
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with three shelves, positions 0 to 2 are shelves and position 3 is the add
        // row.
        if (position == mList.size())
            return TYPE_ADD;
        return TYPE_SHELF;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_SHELF:
                ShelfItemViewHolder shelfVH = (ShelfItemViewHolder)holder;
                // Positions below mList.size() map straight to shelves, so no offset is needed.
                shelfVH.Name.setText(mList.get(position).name);
                break;
            case TYPE_ADD:
                ShelfAddViewHolder holder1 = (ShelfAddViewHolder)holder;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {
            case TYPE_SHELF:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shelf_group_item, parent, false);
                holder = new ShelfItemViewHolder(view, mItemClickListener);
                break;
            case TYPE_ADD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shelf_group_add, parent, false);
                holder = new ShelfAddViewHolder(view, mItemClickListener);
                break;
        }
        return holder;
    }

    /**
     * Only holders created after this call get the listener, so set it before the adapter is
     * attached.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
