/*
 * Holds the views of one post row and fills them from a Post: the delete button for posts of the
 * logged-in user's shop, like state and counts, the shop header and follow label, a body folded at
 * 60 characters, and an image grid of up to nine cells. Clicks on the registered views are
 * forwarded with the holder's position to the ItemClickListener passed in by the adapter, such as
 * PostClickListener, which acts on the view id. Holders are recycled, so Bind resets visibility
 * and listeners before setting them for the current post.
 */
package io.almezo.post.shared;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import io.almezo.models.ShopPreference;
import io.almezo.models.User;
import io.almezo.post.R;
import io.almezo.utils.CategoryUtils;

public class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView ShopName;
    public TextView content1;
    public TextView content2;
    public TextView contentToggle;
    public ImageView ImageSingle;
    public ImageView Image1;
    public ImageView Image2;
    public ImageView Image3;
    public ImageView Image4;
    public ImageView Image5;
    public ImageView Image6;
    public ImageView Image7;
    public ImageView Image8;
    public ImageView Image9;
    public TextView PublishTime;
    public TextView see;
    public TextView shopFav;
    public TextView like;
    public TextView delete;
    public ImageView likeIv;
    public TextView PostShopDate;
    public LinearLayout likeCon;
    public ImageView ImageHead;
    /**
     * Refreshed on each Bind while logged in and used only to decide whether the delete button
     * appears.
     */
    private User mUser;
    private Shop mShop;
    public Button attention;

    private View allContent;

    /**
     * Fixed at construction; when it is null, clicks on the registered views are ignored.
     */
    private ItemClickListener mItemClickListener;


    /**
     * Every id registered below must exist in the inflated layout, because setOnClickListener on a
     * missing view throws a NullPointerException.
     */
    public PostViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mItemClickListener = listener;
        ShopName = (TextView) itemView.findViewById(R.id.shop_description_tv);
        content1 = (TextView) itemView.findViewById(R.id.content1);
        content2 = (TextView) itemView.findViewById(R.id.content2);
        contentToggle = (TextView) itemView.findViewById(R.id.content_toggle);
        ImageSingle = (ImageView) itemView.findViewById(R.id.image_single);
        Image1 = (ImageView) itemView.findViewById(R.id.image_1);
        Image2 = (ImageView) itemView.findViewById(R.id.image_2);
        Image3 = (ImageView) itemView.findViewById(R.id.image_3);
        Image4 = (ImageView) itemView.findViewById(R.id.image_4);
        Image5 = (ImageView) itemView.findViewById(R.id.image_5);
        Image6 = (ImageView) itemView.findViewById(R.id.image_6);
        Image7 = (ImageView) itemView.findViewById(R.id.image_7);
        Image8 = (ImageView) itemView.findViewById(R.id.image_8);
        Image9 = (ImageView) itemView.findViewById(R.id.image_9);
        ImageHead = (ImageView)itemView.findViewById(R.id.head);
        PublishTime = (TextView) itemView.findViewById(R.id.publishTime);
        attention = (Button) itemView.findViewById(R.id.post_fav);
        likeCon = (LinearLayout) itemView.findViewById(R.id.like_con);
        like = (TextView) itemView.findViewById(R.id.like);
        likeIv = (ImageView) itemView.findViewById(R.id.like_iv);
        see = (TextView) itemView.findViewById(R.id.see);
        shopFav = (TextView) itemView.findViewById(R.id.shop_fav_count_tv);
        delete = (TextView) itemView.findViewById(R.id.post_delete);
        PostShopDate = (TextView) itemView.findViewById(R.id.post_shop_date);
        allContent = itemView.findViewById(R.id.all_content);


        // This listener lasts only until the first Bind, which replaces it with a local
        // expand/collapse handler, so content_toggle clicks do not reach the ItemClickListener
        // after binding.
        contentToggle.setOnClickListener(this);
        ShopName.setOnClickListener(this);
        ImageHead.setOnClickListener(this);
        ImageSingle.setOnClickListener(this);
        Image1.setOnClickListener(this);
        Image2.setOnClickListener(this);
        Image3.setOnClickListener(this);
        Image4.setOnClickListener(this);
        Image5.setOnClickListener(this);
        Image6.setOnClickListener(this);
        Image7.setOnClickListener(this);
        Image8.setOnClickListener(this);
        Image9.setOnClickListener(this);
        likeCon.setOnClickListener(this);
        attention.setOnClickListener(this);
        // The delete view is not registered here; Bind attaches or clears its listener per post,
        // so only deletable rows forward delete clicks.
        allContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (this.mItemClickListener != null){
            // getPosition gives the holder's current adapter position, which PostClickListener
            // turns into an index into its post list.
            this.mItemClickListener.onItemClick(v, getPosition());
        }
    }

    /**
     * A reused holder may still show another post's images, so every slot is hidden first and Bind
     * then shows only the slots the current image count needs.
     */
    public void ResetAssetImages(){
        ImageSingle.setVisibility(View.GONE);
        Image1.setVisibility(View.GONE);
        Image2.setVisibility(View.GONE);
        Image3.setVisibility(View.GONE);
        Image4.setVisibility(View.GONE);
        Image5.setVisibility(View.GONE);
        Image6.setVisibility(View.GONE);
        Image7.setVisibility(View.GONE);
        Image8.setVisibility(View.GONE);
        Image9.setVisibility(View.GONE);
    }

    /**
     * Variant for a shop's own post list: runs the normal Bind, then hides the shop header, the
     * follow button and the relative time, and shows a date from formatForShopPost; its Context
     * and Fragment come in the opposite order to the three-argument Bind.
     */
    public void Bind(final Post post, Context context, Fragment fragment, boolean forshop) {
        Bind(post, fragment, context);
        ShopName.setVisibility(View.GONE);
        ImageHead.setVisibility(View.GONE);
        shopFav.setVisibility(View.GONE);
        attention.setVisibility(View.GONE);
        PublishTime.setVisibility(View.GONE);
        PostShopDate.setVisibility(View.VISIBLE);
        String date = QmDateFormatter.getInstance().formatForShopPost(post.creationTime);
        PostShopDate.setText(date);
    }

    public void Bind(final Post post, Fragment fragment, Context context) {

        // Reset first because the holder may have shown a deletable post before.
        delete.setVisibility(View.GONE);
        delete.setOnClickListener(null);
        if (AppState.IsLoggedIn) {
            // Expects a stored user for the logged-in name; that user's shop, if any, is the owner
            // the post is compared against.
            mUser = DataStore.from(context).GetUser(AppState.Username);
            mShop = mUser.shop;
            if (mShop != null){
                if(post.ShopID != null) {
                    // A post counts as the user's own when its ShopID or its embedded shop's apiId
                    // equals the user's shop id.
                    if (post.ShopID.equals(mShop.apiId)) {
                        delete.setVisibility(View.VISIBLE);
                        delete.setOnClickListener(this);
                    }
                }
                // This check runs second and wins: with ShopID equal to the user's shop but
                // post.shop carrying another apiId, the button ends up hidden.
                if (post.shop != null) {
                    if (post.shop.apiId.equals(mShop.apiId)) {
                        delete.setVisibility(View.VISIBLE);
                        delete.setOnClickListener(this);
                    } else {
                        delete.setVisibility(View.GONE);
                        delete.setOnClickListener(null);
                    }
                }
            }
        }

        // 喜欢状态
        if (post.isLike) {
            likeIv.setImageResource(R.drawable.is_like);
        } else {
            likeIv.setImageResource(R.drawable.not_like);
        }

        // 浏览数、点赞数
        see.setText("" + post.readCount);
        like.setText("" + post.likeCount);

        // 发布时间
        PublishTime.setText("刚刚");
        // This label stays only when the post has no shop; the shop block below replaces it.
        ShopName.setText("默认店铺");


        ResetAssetImages();

        if (post.shop != null) {

            // Shows the shop's own logo when one is set, otherwise a default icon chosen by
            // category name; the category lookup must find a record, because its name is read
            // without a check.
            if (post.shop.logoAsset != null) {
                Glide.with(fragment)
                        .load(post.shop.logoAsset.remoteUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ImageHead);
            } else {
                Category category = DataStore.from(fragment).GetCategory(post.shop.CategoryID);
                int icon = CategoryUtils.GetDefaultLogo(category.name);

                // Glide takes the drawable resource id as an Integer model.
                Glide.with(fragment)
                        .load(Integer.valueOf(icon))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ImageHead);
            }


            ShopName.setText(post.shop.name);
            shopFav.setText("" + post.shop.favCount);
            // A stored ShopPreference for this user and shop marks the shop as followed; only the
            // button's text depends on it.
            ShopPreference pref = DataStore.from(fragment).GetShopPreference(AppState.Username, post.shop.apiId);
            if (pref != null) {
                attention.setText("已关注");
            } else {
                attention.setText("+ 关注");
            }
        }

        // Overwrites the placeholder time set above, so every row shows the formatted creation
        // time.
        PublishTime.setText(QmDateFormatter.getInstance().formatForPost(post.creationTime));

        // 内容
        // 如果内容超出限制，做折叠
        if (post.content != null && post.content.length() > 60) {
            // Text over 60 characters is cut to its first 60 and the toggle appears; a
            // 75-character post shows 60 characters until expanded.
            String content = post.content.substring(0, 60);
            content2.setText(content);
            contentToggle.setVisibility(View.VISIBLE);
            contentToggle.setText("显示更多");

        } else {
            contentToggle.setVisibility(View.GONE);
            content2.setText(post.content);
        }

        // Set again on every Bind and captures this post, so a recycled holder always expands or
        // collapses the post it currently shows.
        contentToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle's label holds the state: the expand label shows the full text and
                // switches to the collapse label, any other label cuts back to 60 characters; the
                // toggle is visible only for content over 60 characters, so the substring always
                // has enough text.
                if (contentToggle.getText().equals("显示更多")) {
                    content2.setText(post.content);
                    contentToggle.setText("收起");
                } else {
                    String content = post.content.substring(0, 60);
                    content2.setText(content);
                    contentToggle.setVisibility(View.VISIBLE);
                    contentToggle.setText("显示更多");
                }
            }
        });

        // 图片
        // 如果有图片列表
        if (post.assets != null && post.assets.items != null) {
            int imageCount = post.assets.items.size();

            // 从 9 到 3 的分支依次向下贯穿，逐个显示对应格子
            switch (imageCount) {
                // One image uses the large single view and returns before the shared cell 1 and
                // cell 2 loads below, which would read a second item that does not exist.
                case 1:
                    ImageSingle.setVisibility(View.VISIBLE);

                    Glide.with(fragment)
                            .load(post.assets.items.get(0).remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .into(ImageSingle);
                    return;
                case 2:
                    // Two images need only cells 1 and 2, which are loaded after the switch.
                    break;
                // With seven images, cases 7 down to 3 load cells 7, 6, 5, 4 and 3 from items 6
                // down to 2 before the break, then cells 2 and 1 get items 1 and 0.
                case 9:
                    Image9.setVisibility(View.VISIBLE);
                    Glide.with(fragment)
                            .load(post.assets.items.get(8).remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .into(Image9);

                case 8:
                    Image8.setVisibility(View.VISIBLE);
                    Glide.with(fragment)
                            .load(post.assets.items.get(7).remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .into(Image8);

                case 7:
                    Image7.setVisibility(View.VISIBLE);
                    Glide.with(fragment)
                            .load(post.assets.items.get(6).remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .into(Image7);

                case 6:
                    Image6.setVisibility(View.VISIBLE);
                    Glide.with(fragment)
                            .load(post.assets.items.get(5).remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .into(Image6);

                case 5:
                    Image5.setVisibility(View.VISIBLE);

                    Glide.with(fragment)
                            .load(post.assets.items.get(4).remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .into(Image5);

                case 4:
                    Image5.setVisibility(View.VISIBLE);
                    Image4.setVisibility(View.VISIBLE);
                    // 四张图时第三、四张放在第 4、5 格，第 3 格留空
                    if (imageCount == 4) {
                        // Cell 5 gets the last item and cell 4 the third, matching the indexes
                        // PostClickListener sends for these cells.
                        Glide.with(fragment)
                                .load(post.assets.items.get(3).remoteUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                                .into(Image5);

                        Glide.with(fragment)
                                .load(post.assets.items.get(2).remoteUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                                .into(Image4);
                    } else {
                        // With five or more images cell 4 holds item 3; cell 5 was already loaded
                        // by the case above and is only made visible again.
                        Glide.with(fragment)
                                .load(post.assets.items.get(3).remoteUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                                .into(Image4);
                    }

                case 3:
                    Image3.setVisibility(View.VISIBLE);
                    // Four images leave cell 3 hidden, so the grid shows cells 1, 2, 4 and 5.
                    if (imageCount == 4) {
                        Image3.setVisibility(View.GONE);
                    } else {
                        Glide.with(fragment)
                                .load(post.assets.items.get(2).remoteUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                                .into(Image3);
                    }
                    break;
                // Zero images, or more than nine, show no grid, because ResetAssetImages already
                // hid every slot.
                default:
                    return;
            }

            // Reached only for two to nine images, each of which has at least items 0 and 1.
            Image2.setVisibility(View.VISIBLE);
            Image1.setVisibility(View.VISIBLE);

            Glide.with(fragment)
                    .load(post.assets.items.get(1).remoteUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                    .into(Image2);

            Glide.with(fragment)
                    .load(post.assets.items.get(0).remoteUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                    .into(Image1);
        }
    }

}
