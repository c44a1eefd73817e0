/*
 * Binds each post in a shared list to a PostGroupItemViewHolder built from item_post_new. There is
 * no header row, so an adapter position is the list index, and the item count is the list size.
 * The click listener is handed to each holder when it is created, so it should be set before the
 * list first lays out.
 */
package io.almezo.post.group;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Post;
import io.almezo.post.R;

import java.util.ArrayList;

public class PostGroupAdapter extends RecyclerView.Adapter {
    // Top level list
    private ArrayList<Post> data;

    // Fragment from which it was constructed
    private Fragment mFragment;
    /**
     * Passed into each holder's constructor; holders created before setItemClickListener keep the
     * value that was there then.
     */
    private ItemClickListener mItemClickListener;

    public PostGroupAdapter(Fragment fragment, ArrayList<Post> list) {
        data = list;
        mFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Fresco is initialized with the parent's context on every holder creation, before the row
        // layout is inflated.
        Fresco.initialize(viewGroup.getContext());

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_post_new, viewGroup, false);
        RecyclerView.ViewHolder vh = new PostGroupItemViewHolder(v, mItemClickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // 将当前控件转换为具体的 ViewHolder，以方便调用
        PostGroupItemViewHolder holder = (PostGroupItemViewHolder) viewHolder;
        // 得到当前位置的 Post
        Post post = data.get(i);
        // 向当前控件绑定数据
        holder.Bind(post, mFragment);
    }

    @Override
    public int getItemCount() {
        // Matches the list one to one; no extra header row is counted.
        return data.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

}
