/*
 * Shows shelves as one flat list that mixes shelf headers, product rows and empty-shelf
 * placeholders. Two parallel lists drive it: mList holds the row objects and mTypeList holds the
 * row type at the same index. Both lists must have equal length and matching entries, since each
 * bind casts the row object by its type. The caller owns both lists and must notify the adapter
 * after changing them.
 */
package io.almezo.shelf.shelfList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.models.Shelf;
import io.almezo.shelf.R;
import io.almezo.shelf.products.ShelfHeaderViewHolder;
import io.almezo.shelf.products.ShelfProductNewViewHolder;

import java.util.ArrayList;

public class NewShelfAdapter extends RecyclerView.Adapter {
    public static final int TYPE_SHELF = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_NO_ITEM = 3;
    private ArrayList<Object> mList;
    private ArrayList<Integer> mTypeList;
    private Context mContext;
    /**
     * This listener is handed to each holder when the holder is created, so it must be set before
     * rows are first built; holders made earlier keep the old value.
     */
    private ItemClickListener mItemClickListener;

    public NewShelfAdapter(Context context, ArrayList<Object> mList, ArrayList<Integer> mTypeList) {
        this.mContext = context;
        this.mList = mList;
        this.mTypeList = mTypeList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value is unboxed here, so a null entry in mTypeList would throw.
        return mTypeList.get(position).intValue();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_SHELF:
                Shelf shelf = (Shelf)mList.get(position);
                ShelfHeaderViewHolder shVH = (ShelfHeaderViewHolder) holder;
                shVH.bind(mContext, shelf);
                break;
            case TYPE_ITEM:
                Product product = (Product)mList.get(position);
                ShelfProductNewViewHolder spnVH = (ShelfProductNewViewHolder) holder;
                spnVH.bind(mContext, product);
                break;
            // A shelf with no products still gets a product row, bound with a null product; the
            // mList entry at this position is not read.
            case TYPE_NO_ITEM:
                ShelfProductNewViewHolder spnVH_no = (ShelfProductNewViewHolder) holder;
                spnVH_no.bind(mContext, null);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {
            case TYPE_SHELF:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shelf_header, parent, false);
                holder = new ShelfHeaderViewHolder(view, mItemClickListener);
                break;
            case TYPE_ITEM:
            // Both types share one layout and holder class, so a recycled holder can serve either
            // type.
            case TYPE_NO_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shelf_product_new, parent, false);
                holder = new ShelfProductNewViewHolder(view, mItemClickListener);
                break;
        }
        return holder;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
