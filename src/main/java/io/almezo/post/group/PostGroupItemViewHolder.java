package io.almezo.post.group;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.AppState;
import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.data.DataStore;
import io.almezo.models.Category;
import io.almezo.models.Post;
import io.almezo.models.Shop;
import io.almezo.models.User;
import io.almezo.post.R;
import io.almezo.utils.CategoryUtils;

/**
 * Row of the post list (layout item_post_new). Taps on the row, the shop head, the delete button,
 * the like area and each image go to the listener (PostGroupClickListener) with the adapter
 * position. The shop name, content, time and read count are shown when the layout holds their
 * views (shop_description_tv, content2, publishTime, see).
 */
public class PostGroupItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final int CONTENT_LIMIT = 60;

    public ImageView ImageHead;
    public TextView Delete;
    public View AllContent;
    public TextView ContentToggle;
    public ImageView ImageSingle;
    public ImageView[] Images;
    public View LikeCon;
    public ImageView LikeIv;
    public TextView Like;

    public TextView ShopName;
    public TextView Content;
    public TextView PublishTime;
    public TextView See;

    private Post mPost;
    private ItemClickListener mItemClickListener;

    public PostGroupItemViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mItemClickListener = listener;

        ImageHead = (ImageView) itemView.findViewById(R.id.head);
        Delete = (TextView) itemView.findViewById(R.id.post_delete);
        AllContent = itemView.findViewById(R.id.all_content);
        ContentToggle = (TextView) itemView.findViewById(R.id.content_toggle);
        ImageSingle = (ImageView) itemView.findViewById(R.id.image_single);
        Images = new ImageView[] {
                (ImageView) itemView.findViewById(R.id.image_1),
                (ImageView) itemView.findViewById(R.id.image_2),
                (ImageView) itemView.findViewById(R.id.image_3),
                (ImageView) itemView.findViewById(R.id.image_4),
                (ImageView) itemView.findViewById(R.id.image_5),
                (ImageView) itemView.findViewById(R.id.image_6),
                (ImageView) itemView.findViewById(R.id.image_7),
                (ImageView) itemView.findViewById(R.id.image_8),
                (ImageView) itemView.findViewById(R.id.image_9)};
        LikeCon = itemView.findViewById(R.id.like_con);
        LikeIv = (ImageView) itemView.findViewById(R.id.like_iv);
        Like = (TextView) itemView.findViewById(R.id.like);

        ShopName = (TextView) itemView.findViewById(R.id.shop_description_tv);
        Content = (TextView) itemView.findViewById(R.id.content2);
        PublishTime = (TextView) itemView.findViewById(R.id.publishTime);
        See = (TextView) itemView.findViewById(R.id.see);

        itemView.setOnClickListener(this);
        AllContent.setOnClickListener(this);
        ContentToggle.setOnClickListener(this);
        ImageHead.setOnClickListener(this);
        Delete.setOnClickListener(this);
        ImageSingle.setOnClickListener(this);
        for (ImageView image : Images) {
            image.setOnClickListener(this);
        }
        LikeCon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ContentToggle) {
            toggleContent();
        }
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Content over 60 characters is folded; the toggle shows or folds the rest.
     */
    private void toggleContent() {
        if (mPost == null || mPost.content == null || Content == null) {
            return;
        }
        if (ContentToggle.getText().equals("显示更多")) {
            Content.setText(mPost.content);
            ContentToggle.setText("收起");
        } else {
            Content.setText(mPost.content.substring(0, CONTENT_LIMIT));
            ContentToggle.setText("显示更多");
        }
    }

    /**
     * Holders are recycled, so every image cell is hidden before the post's images are shown.
     */
    public void Bind(Post post, Fragment fragment) {
        mPost = post;

        // The delete button is shown only when the logged-in user's shop owns the post.
        Delete.setVisibility(View.GONE);
        if (AppState.IsLoggedIn) {
            User user = DataStore.from(fragment).GetUser(AppState.Username);
            Shop myShop = user != null ? user.shop : null;
            if (myShop != null && myShop.apiId != null) {
                String shopID = post.shop != null ? post.shop.apiId : post.ShopID;
                if (myShop.apiId.equals(shopID)) {
                    Delete.setVisibility(View.VISIBLE);
                }
            }
        }

        LikeIv.setImageResource(post.isLike ? R.drawable.is_like : R.drawable.not_like);
        Like.setText("" + post.likeCount);
        if (See != null) {
            See.setText("" + post.readCount);
        }
        if (PublishTime != null) {
            PublishTime.setText(QmDateFormatter.getInstance().formatForPost(post.creationTime));
        }

        Glide.clear(ImageHead);
        ImageHead.setImageDrawable(null);
        if (post.shop != null) {
            if (ShopName != null) {
                ShopName.setText(post.shop.name);
            }
            if (post.shop.logoAsset != null) {
                Glide.with(fragment)
                        .load(post.shop.logoAsset.remoteUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ImageHead);
            } else {
                // Without a logo, the default logo of the shop's category is shown.
                Category category = DataStore.from(fragment).GetCategory(post.shop.CategoryID);
                int icon = category != null ? CategoryUtils.GetDefaultLogo(category.name) : 0;
                if (icon != 0) {
                    ImageHead.setImageResource(icon);
                }
            }
        }

        if (post.content != null && post.content.length() > CONTENT_LIMIT) {
            ContentToggle.setVisibility(View.VISIBLE);
            ContentToggle.setText("显示更多");
            if (Content != null) {
                Content.setText(post.content.substring(0, CONTENT_LIMIT));
            }
        } else {
            ContentToggle.setVisibility(View.GONE);
            if (Content != null) {
                Content.setText(post.content);
            }
        }

        ImageSingle.setVisibility(View.GONE);
        for (ImageView image : Images) {
            image.setVisibility(View.GONE);
        }
        if (post.assets == null || post.assets.items == null) {
            return;
        }
        int count = post.assets.items.size();
        if (count == 1) {
            loadImage(fragment, post, 0, ImageSingle);
        } else if (count == 4) {
            // Four images fill cells 1, 2, 4 and 5, as PostGroupClickListener maps them back.
            loadImage(fragment, post, 0, Images[0]);
            loadImage(fragment, post, 1, Images[1]);
            loadImage(fragment, post, 2, Images[3]);
            loadImage(fragment, post, 3, Images[4]);
        } else if (count <= Images.length) {
            for (int i = 0; i < count; i++) {
                loadImage(fragment, post, i, Images[i]);
            }
        }
    }

    private void loadImage(Fragment fragment, Post post, int index, ImageView image) {
        image.setVisibility(View.VISIBLE);
        Glide.with(fragment)
                .load(post.assets.items.get(index).remoteUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                .into(image);
    }
}
