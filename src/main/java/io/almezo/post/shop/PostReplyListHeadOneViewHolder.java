/*
 * Binds one post's header row in a RecyclerView reply list: the shop name and logo, publish time,
 * read, like and comment counts, a text body that folds to 45 characters, and up to nine images
 * placed by count. The constructor looks up each child view once and sends taps on the name, logo,
 * images, like area, delete label and content area to onClick. onClick hands the tapped view and
 * adapter position to the shared ItemClickListener, so the caller tells the targets apart by view.
 * bind runs on every reuse of the holder and first hides all image views, so the image switch only
 * has to show the ones the post fills.
 */
package io.almezo.post.shop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import io.almezo.models.User;
import io.almezo.post.R;
import io.almezo.utils.CategoryUtils;

public class PostReplyListHeadOneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context mContext;

    public ItemClickListener mListener;
    public TextView ShopName;  //店铺名称
    public TextView content1;
    public TextView content2;   //文章内容
    public TextView contentToggle;   //显示更多
    public ImageView ImageSingle;
    public ImageView Image1;   //文章图片
    public ImageView Image2;   //文章图片
    public ImageView Image3;   //文章图片
    public ImageView Image4;   //文章图片
    public ImageView Image5;   //文章图片
    public ImageView Image6;   //文章图片
    public ImageView Image7;   //文章图片
    public ImageView Image8;   //文章图片
    public ImageView Image9;   //文章图片

    public ImageView ImageHead;   //店铺头像
    public TextView PublishTime;  //发表时间
    public LinearLayout likeCon;
    public TextView like;         //点赞数
    public ImageView likeIv;
    public TextView see;          //浏览数
    public TextView comment;      //评论数
    public TextView delete;
    /**
     * The logged-in user's shop, refreshed by each bind and used only to decide whether the delete
     * label shows.
     */
    private Shop mShop;
    private User mUser;

    private View mAllContent;

    private QmDateFormatter dateFormatter;

    /**
     * The context is kept for the Glide and DataStore calls in bind; the casts assume the layout
     * holds these widget types under these ids.
     */
    public PostReplyListHeadOneViewHolder(Context context, View view, ItemClickListener listener) {
        super(view);
        mContext = context;
        mListener = listener;
        ShopName = (TextView) view.findViewById(R.id.post_shop_name);   //店铺名称
        content1 = (TextView) view.findViewById(R.id.content1);
        content2 = (TextView) view.findViewById(R.id.content2);        //文章内容
        contentToggle = (TextView) view.findViewById(R.id.content_toggle);   //展开全文
        ImageSingle = (ImageView) view.findViewById(R.id.image_single);
        Image1 = (ImageView) view.findViewById(R.id.image_1);
        Image2 = (ImageView) view.findViewById(R.id.image_2);
        Image3 = (ImageView) view.findViewById(R.id.image_3);
        Image4 = (ImageView) view.findViewById(R.id.image_4);
        Image5 = (ImageView) view.findViewById(R.id.image_5);
        Image6 = (ImageView) view.findViewById(R.id.image_6);
        Image7 = (ImageView) view.findViewById(R.id.image_7);
        Image8 = (ImageView) view.findViewById(R.id.image_8);
        Image9 = (ImageView) view.findViewById(R.id.image_9);
        ImageHead = (ImageView) view.findViewById(R.id.head);    //店铺头像
        PublishTime = (TextView) view.findViewById(R.id.publishTime);  //发表时间
        likeCon = (LinearLayout) view.findViewById(R.id.like_con);
        like = (TextView) view.findViewById(R.id.like);         //点赞数
        likeIv = (ImageView) view.findViewById(R.id.like_iv);
        see = (TextView) view.findViewById(R.id.see);          //浏览数
        comment = (TextView) view.findViewById(R.id.comment);      //评论数
        delete = (TextView) view.findViewById(R.id.post_delete);
        mAllContent =  view.findViewById(R.id.all_content);

        // bind later replaces this toggle listener with its own expand/collapse handler, so once
        // bound, toggle taps no longer reach mListener.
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
        delete.setOnClickListener(this);
        mAllContent.setOnClickListener(this);
    }

    /**
     * commentSize is supplied by the caller and shown as the comment count.
     */
    public void bind(final Post mPost, int commentSize) {

        dateFormatter = QmDateFormatter.getInstance();

        // The delete label shows only when the post belongs to the logged-in user's shop. The
        // check on mPost.shop runs after the ShopID check, so when both are set its result
        // decides. With no login or no user shop, the label keeps the state left by the
        // constructor or an earlier bind.
        if (AppState.IsLoggedIn) {
            mUser = DataStore.from(mContext).GetUser(AppState.Username);
            mShop = mUser.shop;
            if (mShop != null) {
                if (mPost.ShopID != null) {
                    if (mPost.ShopID.equals(mShop.apiId)) {
                        delete.setVisibility(View.VISIBLE);
                        delete.setOnClickListener(this);
                    }else{
                        delete.setVisibility(View.GONE);
                        delete.setOnClickListener(null);

                    }
                }
                if (mPost.shop != null) {
                    if (mPost.shop.apiId.equals(mShop.apiId)) {
                        delete.setVisibility(View.VISIBLE);
                    }else{
                        delete.setVisibility(View.GONE);
                        delete.setOnClickListener(null);

                    }
                }
            }
        }

        if (mPost.isLike) {
            likeIv.setImageResource(R.drawable.is_like);
        } else {
            likeIv.setImageResource(R.drawable.not_like);
        }

        // Appending "" builds a String, so setText never reads a count as a string resource id.
        see.setText(mPost.readCount + "");
        like.setText(mPost.likeCount + "");
        comment.setText(commentSize + "");

        // These are placeholders. The time is overwritten below in every case, while the default
        // shop name stays only when mPost.shop is null.
        PublishTime.setText("刚刚");
        ShopName.setText("默认店铺");
        //内容+图片
        ResetAssetImages();
        // A shop logo URL goes straight to Glide. When there is no URL, the category default is
        // used if DataStore finds the category. If neither is found, the head image keeps whatever
        // it showed before.
        if (mPost.shop != null) {
            if (mPost.shop.logoAsset != null) {
                Glide.with(mContext).load(mPost.shop.logoAsset.remoteUrl).into(ImageHead);
            } else {
                // A shop without a logo uses its category's default logo when DataStore knows the
                // category (a shop as the post list brings it has none stored).
                Category category = DataStore.from(mContext).GetCategory(mPost.shop.CategoryID);
                if (category != null) {
                    int logo = CategoryUtils.GetDefaultLogo(category.name);
                    Glide.with(mContext).load(logo).into(ImageHead);
                }
            }
            ShopName.setText(mPost.shop.name);
        }
        // This formats the post's creation time for display in place of the placeholder set above.
        PublishTime.setText(dateFormatter.formatForPost(mPost.creationTime));

        // The body folds at 45 characters. For 60 characters, the first 45 show and the toggle
        // reads 显示更多. For 45 or fewer, or for null content, the full text shows and the toggle is
        // hidden.
        if (mPost.content != null && mPost.content.length() > 45) {
            String text = mPost.content.substring(0, 45);
            content2.setText(text);
            contentToggle.setVisibility(View.VISIBLE);
            contentToggle.setText("显示更多");
        } else {
            contentToggle.setVisibility(View.GONE);
            content2.setText(mPost.content);
        }

        //点击展开全文
        contentToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle's label is its only state. 显示更多 means the text is folded, so a tap
                // shows everything. Any other label means expanded, so a tap cuts back to 45
                // characters. That branch is only reached after expanding, which needs content
                // longer than 45.
                if (contentToggle.getText().equals("显示更多")) {
                    content2.setText(mPost.content);
                    contentToggle.setText("收起");
                } else {
                    String text = mPost.content.substring(0, 45);
                    content2.setText(text);
                    contentToggle.setVisibility(View.VISIBLE);
                    contentToggle.setText("显示更多");
                }
            }
        });

        // Cases 9 down to 2 have no break, so a post with n images fills Image n down to Image1.
        // For example, with 6 images, Image6 through Image1 get items 5 through 0. A single image
        // uses the large ImageSingle view. A size of 0 or above 9 matches no case and leaves every
        // image hidden.
        if (mPost.assets != null && mPost.assets.items != null) {
            switch (mPost.assets.items.size()) {
                case 1:
                    ImageSingle.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(mPost.assets.items.get(0).remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .into(ImageSingle);
                    break;
                case 9:
                    Image9.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(mPost.assets.items.get(8).remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .into(Image9);
                case 8:
                    Image8.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(mPost.assets.items.get(7).remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .into(Image8);
                case 7:
                    Image7.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(mPost.assets.items.get(6).remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .into(Image7);
                case 6:
                    Image6.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(mPost.assets.items.get(5).remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .into(Image6);
                case 5:
                    Image5.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(mPost.assets.items.get(4).remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .into(Image5);
                // For exactly four items, the images land in Image1, Image2, Image4 and Image5,
                // with Image3 hidden by the next case: item 2 goes to Image4 and item 3 to Image5.
                // For five or more, Image4 gets item 3 and Image5 was already filled by case 5.
                case 4:
                    Image4.setVisibility(View.VISIBLE);
                    Image5.setVisibility(View.VISIBLE);
                    if (mPost.assets.items.size() == 4) {
                        Glide.with(mContext).load(mPost.assets.items.get(3).remoteUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                                .into(Image5);
                        Glide.with(mContext).load(mPost.assets.items.get(2).remoteUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                                .into(Image4);
                    } else {
                        Glide.with(mContext).load(mPost.assets.items.get(3).remoteUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                                .into(Image4);
                    }
                case 3:
                    Image3.setVisibility(View.VISIBLE);
                    // Hides Image3 again for the four-item layout after the fall-through made it
                    // visible.
                    if (mPost.assets.items.size() == 4) {
                        Image3.setVisibility(View.GONE);
                    } else {
                        Glide.with(mContext).load(mPost.assets.items.get(2).remoteUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                                .into(Image3);
                    }
                // Every multi-image count ends here, filling the first two slots with items 1 and
                // 0.
                case 2:
                    Image2.setVisibility(View.VISIBLE);
                    Image1.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(mPost.assets.items.get(1).remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .into(Image2);
                    Glide.with(mContext).load(mPost.assets.items.get(0).remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .into(Image1);
                    break;
            }
        }
    }

    /**
     * Hides all ten image views so images shown for the row's previous post don't stay visible;
     * bind calls it before the switch shows the needed ones.
     */
    private void ResetAssetImages() {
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
     * getAdapterPosition can be RecyclerView.NO_POSITION while the row's position is not yet
     * known, and the listener receives that value as it is.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
