/*
 * Fills one review row with the reviewer's name and avatar, the review text, a good, mid or bad
 * marker and a formatted time. Clicks on the whole row go to the listener with the row's adapter
 * position. bind hides all three score markers first, so a recycled row never shows a stale one,
 * and then turns on at most one of them.
 */
package io.almezo.shop.review;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.Asset;
import io.almezo.models.Review;
import io.almezo.shop.R;

public class ShopReviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context mContext;
    public ItemClickListener mListener;

    public TextView UserNameText;
    public ImageView UserImage;
    public TextView ContentText;
    public TextView TimeText;
    public View Good, Mid, Bad;

    /**
     * The context is kept for the Glide avatar load in bind; a null listener means clicks are
     * ignored.
     */
    public ShopReviewViewHolder(Context context, View itemView, ItemClickListener listener) {
        super(itemView);
        mContext = context;
        mListener = listener;
        UserNameText = (TextView) itemView.findViewById(R.id.user_name);
        UserImage = (ImageView) itemView.findViewById(R.id.user_head);
        ContentText = (TextView) itemView.findViewById(R.id.estimate_content);
        TimeText = (TextView) itemView.findViewById(R.id.time);
        Good = itemView.findViewById(R.id.good_estimate);
        Mid = itemView.findViewById(R.id.mid_estimate);
        Bad = itemView.findViewById(R.id.bad_estimate);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null)
            mListener.onItemClick(v, this.getAdapterPosition());
    }

    public void bind(Review review) {
        // Markers are reset because the holder is reused; one comes back only when both the review
        // and its user are present.
        Bad.setVisibility(View.GONE);
        Mid.setVisibility(View.GONE);
        Good.setVisibility(View.GONE);
        // For a null review only the markers change; the text and avatar stay as they were last
        // bound.
        if (review != null) {
            // Name, avatar, content, score and time are set only when the review has a user.
            // Otherwise name, avatar, content and time are cleared and no score is shown.
            if (review.user != null) {
                String nick = review.user.nickname;
                if (nick == null) {
                    // Without a nickname, show the username with its middle masked
                    nick = review.user.username.substring(0, 3) + "****" + review.user.username.substring(7);
                }
                UserNameText.setText(nick);

                Asset asset = review.user.asset;
                String url = null;
                if (asset != null) {
                    url = asset.remoteUrl;
                }
                if (url != null) {
                    Glide.with(mContext)
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(UserImage);
                } else {
                    // The default drawable also replaces any avatar left from a previously bound
                    // review.
                    UserImage.setImageResource(R.drawable.qm_default_female);
                }

                if (review.content != null) {
                    ContentText.setText(review.content);
                } else {
                    ContentText.setText("未填写评价");
                }

                // Score -1 shows the bad marker, 0 the mid marker, and any other value, such as 1
                // or 5, the good marker.
                if (review.score == -1) {
                    Bad.setVisibility(View.VISIBLE);
                } else if (review.score == 0) {
                    Mid.setVisibility(View.VISIBLE);
                } else {
                    Good.setVisibility(View.VISIBLE);
                }
                // The time goes through the shared QmDateFormatter instance.
                TimeText.setText(QmDateFormatter.getInstance().formatForPost(review.time));
            } else {
                UserNameText.setText("");
                UserImage.setImageResource(R.drawable.qm_default_female);
                ContentText.setText("");
                TimeText.setText("");
            }
        }
    }
}
