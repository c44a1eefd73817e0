package io.almezo.shelf.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Sku;
import io.almezo.shelf.R;

import java.util.ArrayList;

/**
 * Shows SKU search results, one SkuSearchItemViewHolder row each, and forwards row clicks to a
 * single listener.
 */
public class SkuSearchAdapter extends RecyclerView.Adapter<SkuSearchItemViewHolder> {

    private ArrayList<Sku> mList;
    private Context mContext;
    private ItemClickListener mItemClickListener;

    /**
     * The list is held by reference, not copied; changes to it need a notify call before they
     * show.
     */
    public SkuSearchAdapter(Context context, ArrayList<Sku> data) {
        mContext = context;
        mList = data;
    }

    @Override
    public SkuSearchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sku_search, parent, false);
        return new SkuSearchItemViewHolder(mContext, view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(SkuSearchItemViewHolder holder, int position) {
        holder.bind(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }
}
