/*
 * Row holder for shops in search recommendations. The constructor looks up the row's views and
 * registers itself as click handler on the item, action and delete views; each click passes the
 * tapped view and the adapter position to the listener. Bind first resets every piece of view
 * state a recycled row may carry. It then fills the row from the shop: distance from the current
 * landmark, counts, an action icon chosen by status, and a logo that is either loaded by Glide or
 * taken from the shop's category.
 */
package io.almezo.search.viewholders;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.common.AppState;
import io.almezo.common.DistanceProvider;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Category;
import io.almezo.models.Landmark;
import io.almezo.models.Shop;
import io.almezo.search.R;
import io.almezo.utils.CategoryUtils;

import java.text.DecimalFormat;

public class SearchRecommendShopViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    public static final String TAG = "ShopViewHolder";

    public ItemClickListener mListener;

    public TextView ShopName;
    public TextView ShopDescription;
    public ImageView ShopImage;
    public ImageView ShopActionImage;

    public View ShopImageLayout;
    public View ShopAction;
    public View ShopItem;
    public View Separator;

    public TextView LeaveMessage;

    public View Line3Container;
    public View IconAway, IconBusy, IconOnline, IconVisit;

    public TextView FavCount;
    public TextView ReviewCount;
    public TextView ShopDistance;

    public ImageView IsFav;

    public TextView Delete;
    public View ShopOthers;

    public SearchRecommendShopViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);

        mListener = listener;

        ShopName = (TextView) itemView.findViewById(R.id.shop_description_tv);
        ShopImage = (ImageView) itemView.findViewById(R.id.shop_image);
        ShopImageLayout = itemView.findViewById(R.id.shop_image_layout);
        ShopDistance = (TextView) itemView.findViewById(R.id.distance);
        ShopAction = itemView.findViewById(R.id.shop_action);
        ShopItem = itemView.findViewById(R.id.shop_item);
        ShopActionImage = (ImageView) itemView.findViewById(R.id.shop_action_iv);
        Separator = itemView.findViewById(R.id.separator);

        LeaveMessage = (TextView) itemView.findViewById(R.id.leave_message);

        Line3Container = itemView.findViewById(R.id.line3);
        IconAway = itemView.findViewById(R.id.away_icon);
        IconBusy = itemView.findViewById(R.id.busy_icon);
        IconOnline = itemView.findViewById(R.id.online_icon);
        IconVisit = itemView.findViewById(R.id.visit_icon);
        FavCount = (TextView) itemView.findViewById(R.id.fav_count);
        ReviewCount = (TextView) itemView.findViewById(R.id.review_count);

        Delete = (TextView) itemView.findViewById(R.id.item_delete);
        // Uses the same id as Line3Container, so both fields hold one view, and hiding it in
        // concise mode also hides what Line3Container shows.
        ShopOthers = itemView.findViewById(R.id.line3);

        ShopItem.setOnClickListener(this);
        ShopAction.setOnClickListener(this);
        Delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The position comes from the holder at click time rather than at bind time, so it
            // stays correct after items move; RecyclerView returns NO_POSITION (-1) while the row
            // is not laid out.
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void Bind(Shop shop, Activity activity, boolean isConcise) {
        // Concise mode hides only the third line; everything else is bound the same way.
        if (isConcise) {
            ShopOthers.setVisibility(View.GONE);
        } else {
            ShopOthers.setVisibility(View.VISIBLE);
        }

        if (shop != null) {
            ShopName.setText(shop.name);
            // This default stays when there is no landmark or the distance is 100 m or less.
            ShopDistance.setText("<100m");

            // The activity must implement DistanceProvider, or this cast throws
            // ClassCastException.
            DistanceProvider provider = (DistanceProvider) activity;
            Landmark landmark = DataStore.from(activity).GetLandmark(AppState.LandmarkID);
            if (landmark != null) {
                int distInMeters = provider.getDistance(landmark.lat, landmark.lng, shop.lat, shop.lng);
                // 1234 m becomes 1.234 and "#.#" gives "1.2km"; 2000 m gives "2km" with no
                // trailing zero. Exactly 1000 m takes the next branch and shows "1000m".
                if (distInMeters > 1000) {
                    ShopDistance.setText(new DecimalFormat("#.#").format(distInMeters / 1000.0) + "km");
                } else if (distInMeters > 100) {
                    ShopDistance.setText(distInMeters + "m");
                }
            }

            // Holders are reused, so each colour, icon, visibility and alpha is reset here before
            // the status checks below change it.
            ShopName.setTextColor(Color.BLACK);
            Separator.setBackgroundColor(Color.parseColor("#eeeeee"));
            itemView.setBackgroundColor(Color.WHITE);

            ShopActionImage.setImageResource(R.drawable.chat);
            LeaveMessage.setVisibility(View.GONE);
            Line3Container.setAlpha(1);
            IconAway.setVisibility(View.GONE);
            IconBusy.setVisibility(View.GONE);
            IconOnline.setVisibility(View.GONE);
            IconVisit.setVisibility(View.GONE);
            ShopImage.setAlpha(1f);
            // Cancels any Glide load still pending for this view, so an earlier shop's logo cannot
            // land after this bind.
            Glide.clear(ShopImage);
            ShopImage.setImageResource(R.drawable.img_product_dft);

            // A negative count shows as 0.
            int reviewCount = shop.reviewCount > 0 ? shop.reviewCount : 0;
            ReviewCount.setText("" + reviewCount);

            int favCount = shop.favCount > 0 ? shop.favCount : 0;
            FavCount.setText("" + favCount);

            if (shop.isVisit) {
                IconVisit.setVisibility(View.VISIBLE);
            }

            // status must be non-null, since equals is called on it. An unclaimed shop gets a
            // phone icon if it has a non-blank number, and a map icon otherwise.
            if (shop.status.equals("Unclaimed")) {
                if (shop.telephone != null && shop.telephone.trim().length() > 0) {
                    ShopActionImage.setImageResource(R.drawable.phone);
                } else {
                    ShopActionImage.setImageResource(R.drawable.map);
                }
            }

            // A closed shop shows the grey leave-message text and the away chat icon.
            if (shop.status.equals("Closed")) {
                LeaveMessage.setVisibility(View.VISIBLE);
                LeaveMessage.setTextColor(Color.GRAY);
                ShopActionImage.setImageResource(R.drawable.chat_away);
            }

            if (shop.status.equals("Busy")) {
            }

            if (shop.status.equals("Open")) {
            }

            // A remote logo URL wins. Otherwise the category's default logo is used, and a return
            // of 0 keeps the placeholder set above.
            if (shop.logoAsset != null && shop.logoAsset.remoteUrl != null) {
                String photoUrl = shop.logoAsset.remoteUrl;
                Glide.with(activity).load(photoUrl).into(ShopImage);
            } else {
                // get default image
                Category category = DataStore.from(activity).GetCategory(shop.CategoryID);
                if (category != null) {
                    int defaultLogo = CategoryUtils.GetDefaultLogo(category.name);
                    if (defaultLogo != 0) {
                        ShopImage.setImageResource(defaultLogo);
                    }
                }
            }
        }
    }
}
