/*
 * Feeds a RecyclerView with one shop header followed by the shop's posts. Position 0 always uses
 * the header layout and binds the Shop, and every later position binds the post one index earlier
 * in the list. The item count is therefore the post count plus one, and an empty list still shows
 * the header. The click listener reaches only post holders and is handed to them when they are
 * created.
 */
package io.almezo.post.shop;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Post;
import io.almezo.models.Shop;
import io.almezo.post.R;
import io.almezo.post.shared.PostViewHolder;

import java.util.ArrayList;

public class PostShopAdapter extends RecyclerView.Adapter {
    /**
     * Two view type ids that only need to differ from each other, since they are compared only
     * inside this adapter.
     */
    private static final int VIEW_TYPE_HEAD = 1000;
    private static final int VIEW_TYPE_POST = 1001;

    private Shop mShop;
    private ArrayList<Post> data;
    private Context mContext;
    private Fragment mFragment;
    private ItemClickListener mItemClickListener;

    public PostShopAdapter(Shop shop, ArrayList<Post> data, Context context, Fragment fragment) {
        mShop = shop;
        this.data = data;
        mContext = context;
        mFragment = fragment;

    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return VIEW_TYPE_HEAD;
        }


        return VIEW_TYPE_POST;
    }

    /**
     * Holders capture the listener when they are created, so set it before the list first lays
     * out; holders made earlier keep the old one.
     */
    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View v1;

        // Every type other than the header gets the post layout.
        if (viewType == VIEW_TYPE_HEAD) {
            v1 = layoutInflater.inflate(R.layout.item_post_shop_head, parent, false);
            viewHolder = new PostShopHeadViewHolder(v1);
        } else {
            v1 = layoutInflater.inflate(R.layout.item_post, parent, false);
            viewHolder = new PostViewHolder(v1, mItemClickListener);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_HEAD:
                PostShopHeadViewHolder viewHolder = (PostShopHeadViewHolder)holder;
                viewHolder.bind(mContext, mShop);
                break;

            case VIEW_TYPE_POST:
                // position 0 is the shop header, so posts are shifted by one
                PostViewHolder postVH = (PostViewHolder) holder;
                // Example: with three posts the count is 4, and position 3 binds data.get(2).
                postVH.Bind(data.get(position-1), mContext, mFragment, true);

                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size() + 1;
    }

}
