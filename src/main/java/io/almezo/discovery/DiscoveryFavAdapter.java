/*
 * Feeds a RecyclerView of favorite shops. Rows inflate item_discovery_fav into a
 * DiscoveryFavViewHolder. Positions past the end of the data are bound with null, which the holder
 * draws as an add tile. The list is held by reference, not copied.
 */
package io.almezo.discovery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.ShopNewFav;

import java.util.ArrayList;

public class DiscoveryFavAdapter extends RecyclerView.Adapter<DiscoveryFavViewHolder> {

    public final static String TAG = "DiscoveryFavAdapter";

    private ArrayList<ShopNewFav> mData;
    private ItemClickListener mItemClickListener;

    private Context mContext;

    public DiscoveryFavAdapter(Context context, ArrayList<ShopNewFav> data) {
        mContext = context;
        mData = data;
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public DiscoveryFavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_discovery_fav, parent, false);
        DiscoveryFavViewHolder viewHolder = new DiscoveryFavViewHolder(view, mItemClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DiscoveryFavViewHolder holder, final int position) {
        if (position >= mData.size()) {
            holder.bind(mContext, null);
            return;
        }
        ShopNewFav shop = mData.get(position);
        holder.bind(mContext, shop);
    }

    @Override
    public int getItemCount() {
        // Shows at most 8 cells, and below 8 favorites one extra trailing cell becomes the add
        // tile. For example, 3 favorites give 4 cells with position 3 bound to null, while 10
        // favorites give 8 cells showing the first 8 shops and no add tile.
        return mData.size() < 8? mData.size() + 1: 8;
    }
}
