/*
 * Binds one comment row under a post: the commenter's avatar and name, an optional reply-to label,
 * the comment text and its time. Taps on the row container, touch area, main layout and the three
 * text views all go to onClick, which reports the view and adapter position to the
 * ItemClickListener. Names prefer the nickname and otherwise fall back to a masked username.
 */
package io.almezo.post.shop;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.Asset;
import io.almezo.models.Post;
import io.almezo.models.PostComments;
import io.almezo.models.User;
import io.almezo.post.R;

public class PostReplyListViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {
    private Context mContext;
    public ItemClickListener mListener;


    private RoundedImageView imageView;      //头像
    private TextView textView_post_shop_name;  //评论者昵称
    private TextView textView_publishTime;    //发表时间
    private TextView textView_content2;        //回复内容
    private TextView textView_content1;
    private TextView textView_contentName;         //被回复的人
    private CardView mCardView;
    private View mPostItem;
    private View TouchMod;
    private View MainLinear;

    public PostReplyListViewHolder(Context context,View view, ItemClickListener listener) {
        super(view);
        mContext = context;
        mListener = listener;

        imageView = (RoundedImageView)view.findViewById(R.id.head);
        textView_post_shop_name = (TextView)view.findViewById(R.id.post_shop_name);  //评论者昵称
        textView_publishTime = (TextView)view.findViewById(R.id.publishTime);  //时间
        textView_content2 = (TextView)view.findViewById(R.id.content2);     //回复内容
        textView_content1 = (TextView)view.findViewById(R.id.content1);
        textView_contentName = (TextView)view.findViewById(R.id.contentName);  //被回复的人
        mCardView = (CardView)view.findViewById(R.id.card_view);
        mPostItem =  view.findViewById(R.id.post_item);
        mPostItem.setOnClickListener(this);
        textView_content1.setOnClickListener(this);
        textView_content2.setOnClickListener(this);
        textView_contentName.setOnClickListener(this);
        TouchMod = view.findViewById(R.id.touch);
        TouchMod.setOnClickListener(this);

        MainLinear =  view.findViewById(R.id.mainlinear);
        MainLinear.setOnClickListener(this);
    }

    /**
     * This expects mPostComments.user to be non-null. For a comment with a reply user, it also
     * reads mPost.shop.owner, so the post's shop and owner must be set too.
     */
    public void bind(PostComments mPostComments,Post mPost) {
        mCardView.setCardElevation(1.5f);
        Asset asset = mPostComments.user.asset;
        String url = null;
        if(asset != null)
              url = asset.remoteUrl;
        // Falls back to the bundled default avatar when the commenter has no asset or the asset
        // has no URL.
        if (url != null) {
            Glide.with(mContext)
                    .load(url)
                    .into(imageView);
        } else {
            Glide.with(mContext)
                    .load(R.drawable.qm_default_female)
                    .into(imageView);
        }
        String authorPhone = mPostComments.user.username;
        // Masks the username by keeping its first three characters and everything from index 7. An
        // 11-character name becomes 3 + "****" + 4 = 11 characters. Names shorter than 7
        // characters throw StringIndexOutOfBoundsException.
        authorPhone = authorPhone.substring(0, 3) + "****" + authorPhone.substring(7, authorPhone.length());
        User replyUser = mPostComments.replyUser;
        // The reply-to label shows only when the comment answers someone other than the post's
        // shop owner. Replies to the owner, or comments with no reply user, hide both reply views.
        if (replyUser != null && replyUser.apiId != null && !replyUser.apiId.equals(mPost.shop.owner.apiId)) {
            String toUserName = replyUser.username;
            // This masks the username the same way as the author's. A nickname, when present,
            // replaces the masked name.
            toUserName = toUserName.substring(0, 3) + "****" + toUserName.substring(7, toUserName.length());
            if (replyUser.nickname != null) {
                toUserName = replyUser.nickname;
            }
            textView_content1.setVisibility(View.VISIBLE);
            textView_contentName.setText(toUserName + " :  ");
            textView_contentName.setVisibility(View.VISIBLE);
        } else {
            textView_content1.setVisibility(View.GONE);
            textView_contentName.setVisibility(View.GONE);
        }

        // The commenter's nickname wins; otherwise the masked username computed above is shown.
        if(mPostComments.user.nickname != null) {
            textView_post_shop_name.setText(mPostComments.user.nickname);
        }
        else{
            textView_post_shop_name.setText(authorPhone);
        }
        // A null comment body shows a fixed fallback text instead of an empty line.
        if (mPostComments.content != null) {
            textView_content2.setText(mPostComments.content);
        } else {
            textView_content2.setText("未填写回复");
        }
        textView_publishTime.setText(QmDateFormatter.getInstance().formatForPost(mPostComments.time));
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
