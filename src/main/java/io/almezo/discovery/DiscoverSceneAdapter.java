/*
 * Feeds a RecyclerView from a list of Scene objects. Each row inflates item_discover_category into
 * a DiscoverySceneViewHolder that carries the click listener, and binding passes the stored
 * Context and the Scene at that position to the holder. The list is held by reference, so callers
 * that change it must notify the adapter themselves.
 */
package io.almezo.discovery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Scene;

import java.util.ArrayList;

public class DiscoverSceneAdapter extends RecyclerView.Adapter<DiscoverySceneViewHolder> {

    public final static String TAG = "DiscoverCategoryAdapter";

    private ArrayList<Scene> mData;
    private ItemClickListener mItemClickListener;

    private Context mContext;

    public DiscoverSceneAdapter(Context context, ArrayList<Scene> data) {
        mContext = context;
        mData = data;
    }

    /**
     * Call this before rows are created, because holders copy the listener in onCreateViewHolder
     * and ones already built keep the old value.
     */
    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public DiscoverySceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_discover_category, parent, false);
        DiscoverySceneViewHolder viewHolder = new DiscoverySceneViewHolder(view, mItemClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DiscoverySceneViewHolder holder, final int position) {
        if (position >= mData.size()) {
            holder.bind(mContext, null);
            return;
        }
        Scene scene = mData.get(position);
        holder.bind(mContext, scene);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
