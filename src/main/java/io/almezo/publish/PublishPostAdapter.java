/*
 * Backs the image grid with the list of local image paths. Each path is shown as a thumbnail,
 * followed by one trailing add-picture cell. Clicks reach the ItemClickListener that is handed to
 * each new holder.
 */
package io.almezo.publish;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;

import java.util.ArrayList;

public class PublishPostAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    //Vars
    private ArrayList<String> mList;
    private Context mContext;
    public android.view.View.OnClickListener listener;
    public ItemClickListener mItemClickListener;

    public PublishPostAdapter(Context context, ArrayList<String> itemlist) {
        this.mContext = context;
        this.mList = itemlist;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image, parent, false);
        // Holders take the listener that is current at creation, so setItemClickListener must be
        // called before the grid creates its first holder.
        ImageViewHolder viewHolder = new ImageViewHolder(view, mItemClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {

        // The slot one past the last path is the add button, and it is hidden once there are nine
        // or more paths. For example, nine paths give ten items, and position 9 is gone.
        if (position == mList.size()) {
            holder.Image.setImageResource(R.drawable.icon_addpic_unfocused);
            if (position >= 9)
                holder.Image.setVisibility(View.GONE);
            else
                holder.Image.setVisibility(View.VISIBLE);
        } else {
            // recycled holders may have been hidden as the add button
            holder.Image.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load("file:" + mList.get(position))
                    .placeholder(new ColorDrawable(Color.LTGRAY))
                    .into(holder.Image);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // One extra item for the add cell, so an empty list still shows a single add button.
        return mList.size() + 1;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
