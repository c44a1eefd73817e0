/*
 * Shows a list of Sku items in a RecyclerView. Each row is inflated from item_multi_scan_item and
 * filled by MultiScanResultItemViewHolder.bind with the list entry at its position. The click
 * listener is handed to each holder when that holder is created, so setItemClickListener has to be
 * called before the rows are first built.
 */
package io.almezo.shelf.multiScan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Sku;
import io.almezo.shelf.R;

import java.util.ArrayList;

public class MultiScanResultAdapter extends RecyclerView.Adapter<io.almezo.shelf.multiScan.MultiScanResultItemViewHolder> {

    // The list of products.
    private ArrayList<Sku> mList;

    // The context.
    private Context mContext;

    private ItemClickListener mItemClickListener;

    /**
     * The list is held by reference, so the adapter has to be notified before later changes to it
     * appear on screen.
     */
    public MultiScanResultAdapter(Context context, ArrayList<Sku> data) {
        mContext = context;
        mList = data;
    }

    @Override
    public io.almezo.shelf.multiScan.MultiScanResultItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_multi_scan_item, parent, false);

        return new io.almezo.shelf.multiScan.MultiScanResultItemViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(io.almezo.shelf.multiScan.MultiScanResultItemViewHolder holder, int position) {
        Sku product = mList.get(position);

        holder.bind(mContext, product);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

}
