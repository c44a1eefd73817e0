/*
 * Adapts a list of Post objects to RecyclerView rows: each row inflates item_post into a
 * PostViewHolder, and binding hands the post, the fragment and its activity to the holder's
 * three-argument Bind.
 */
package io.almezo.post.shared;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Post;
import io.almezo.post.R;

import java.util.ArrayList;

public class PostListAdapter extends RecyclerView.Adapter {
    private ArrayList<Post> data;
    private Fragment mFragment;
    private ItemClickListener mItemClickListener;

    public PostListAdapter(Fragment fragment, ArrayList<Post> myDataSet) {
        data = myDataSet;
        mFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_post, parent, false);
        // The listener is captured when the holder is made, so setItemClickListener must be called
        // before rows are created; holders made earlier keep the listener they got, possibly null.
        return new PostViewHolder(v, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PostViewHolder vh = (PostViewHolder) holder;
        // Positions index data directly, which matches the zero offset used by PostClickListener's
        // adapter constructor.
        Post post = data.get(position);
        vh.Bind(post, this.mFragment, this.mFragment.getActivity());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setItemClickListener(ItemClickListener listener){
        this.mItemClickListener = listener;
    }
}
