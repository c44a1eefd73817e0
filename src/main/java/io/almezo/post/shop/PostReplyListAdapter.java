/*
 * Feeds a RecyclerView with two fixed header rows followed by the comment list. Positions 0 and 1
 * always get the two header view types bound to the post, and every later position binds mData at
 * position minus 2. The click listener is passed to each holder when it is created, so it must be
 * set before the first layout.
 */
package io.almezo.post.shop;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Post;
import io.almezo.models.PostComments;
import io.almezo.post.R;

import java.util.ArrayList;

public class PostReplyListAdapter extends RecyclerView.Adapter {
    /**
     * Only the distinctness of these three view-type values matters.
     */
    public static final int TYPE_HeadOne = 1000;
    public static final int TYPE_HeadTwo  = 2000;
    public static final int TYPE_Content = 4000;

    private Fragment mFragment;
    private Post mPost;
    /**
     * The caller's own list, never copied here; whoever changes it must call notifyDataSetChanged.
     */
    private ArrayList<PostComments> mData;
    public ItemClickListener mItemClickListener;

    public PostReplyListAdapter(Fragment fragment, ArrayList<PostComments> data, Post post) {
        this.mFragment = fragment;
        this.mData = data;
        this.mPost = post;

    }

    /**
     * Picks the type purely by position, which is what makes the casts in onBindViewHolder hold.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        if (position == 0)
            viewType = TYPE_HeadOne;
        else if (position == 1)
            viewType = TYPE_HeadTwo;
        else{
            viewType = TYPE_Content;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View view;

        switch (viewType) {
            case TYPE_HeadOne:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_reply_headone, parent, false);
                // The current mItemClickListener is captured into the holder here; a listener set
                // later does not reach holders that already exist.
                vh = new PostReplyListHeadOneViewHolder(mFragment.getContext(), view, this.mItemClickListener);
                break;
            case TYPE_HeadTwo:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_reply_headtwo, parent, false);
                vh = new PostReplyListHeadTwoViewHolder(view, this.mItemClickListener);
                break;
            case TYPE_Content:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_reply, parent, false);
                vh = new PostReplyListViewHolder(mFragment.getContext(), view, this.mItemClickListener);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            PostReplyListHeadOneViewHolder eVH = (PostReplyListHeadOneViewHolder) holder;
            // The first header receives mData.size(), the number of comments loaded so far, not a
            // server total.
            eVH.bind(mPost, mData.size());
        } else if (position == 1) {
            PostReplyListHeadTwoViewHolder eVH = (PostReplyListHeadTwoViewHolder) holder;
            eVH.bind(mPost);
        } else {
            PostReplyListViewHolder eVH = (PostReplyListViewHolder) holder;
            // Subtracts the two header rows; position 2 binds mData index 0.
            PostComments estimate = mData.get(position - 2);
            eVH.bind(estimate, mPost);
        }
    }

    @Override
    public int getItemCount() {
        // 两个头部加上评论列表
        return mData.size()+2;
    }

    /**
     * Stored for use in onCreateViewHolder, so it must be called before the adapter creates its
     * holders.
     */
    public void SetItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
