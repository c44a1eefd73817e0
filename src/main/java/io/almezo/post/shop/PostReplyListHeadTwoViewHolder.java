/*
 * Binds the like row under a post: five avatar slots all set to one default image, plus the post's
 * like count. It also holds an ItemClickListener and an onClick that reports the tapped view with
 * the adapter position. The constructor registers no click listeners itself, so onClick only runs
 * for views that code elsewhere wires to this holder.
 */
package io.almezo.post.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Post;
import io.almezo.post.R;

public class PostReplyListHeadTwoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ItemClickListener mListener;
    private ImageView imageView1;  //头像图像
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    private TextView praise_count;  //点赞个数

    public PostReplyListHeadTwoViewHolder(View view,  ItemClickListener listener) {
        super(view);
        mListener = listener;
        imageView1 = (ImageView)view.findViewById(R.id.img_user_icon1);
        imageView2 = (ImageView)view.findViewById(R.id.img_user_icon2);
        imageView3 = (ImageView)view.findViewById(R.id.img_user_icon3);
        imageView4 = (ImageView)view.findViewById(R.id.img_user_icon4);
        imageView5 = (ImageView)view.findViewById(R.id.img_user_icon5);
        praise_count = (TextView)view.findViewById(R.id.praise_count);
    }

    /**
     * Fills default avatars (the post names no likers) and the post's like count.
     */
    public void bind(Post post) {
        imageView1.setImageResource(R.drawable.qm_default_female);
        imageView2.setImageResource(R.drawable.qm_default_female);
        imageView3.setImageResource(R.drawable.qm_default_female);
        imageView4.setImageResource(R.drawable.qm_default_female);
        imageView5.setImageResource(R.drawable.qm_default_female);
        // String.valueOf keeps the count from being taken as a string resource id by setText.
        praise_count.setText(String.valueOf(post.likeCount));
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
