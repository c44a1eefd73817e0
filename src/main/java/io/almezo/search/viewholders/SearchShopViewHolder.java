/*
 * Simpler search row holder. The constructor looks up six views and forwards only taps on the row
 * container to the listener, with the adapter position. bind fills the name, the distance from the
 * stored user position, both counts and the logo, falling back to a default logo by category.
 */
package io.almezo.search.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.common.AppState;
import io.almezo.common.DistanceProvider;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Category;
import io.almezo.models.Shop;
import io.almezo.search.R;
import io.almezo.utils.CategoryUtils;

import java.text.DecimalFormat;

public class SearchShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static final String TAG = "SearchShopViewHolder";

    private ItemClickListener mListener;

    public View mShopItem;
    public ImageView mShopImage;
    public TextView mShopName;
    public TextView mDistanceText;
    public TextView mFavCountText;
    public TextView mReviewCountText;

    public SearchShopViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);

        mListener = listener;
        mShopItem = itemView.findViewById(R.id.shop_item);
        mShopImage = (ImageView) itemView.findViewById(R.id.shop_image);
        mShopName = (TextView) itemView.findViewById(R.id.shop_name);
        mDistanceText = (TextView) itemView.findViewById(R.id.product1_distance);
        mFavCountText = (TextView) itemView.findViewById(R.id.fav_count_text);
        mReviewCountText = (TextView) itemView.findViewById(R.id.review_count_text);

        // Only the row container is clickable in this holder.
        mShopItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void bind(Context context, Shop shop) {
        if (shop != null) {
            mShopName.setText(shop.name);
            // Kept when no position is stored or the distance is 100 m or less.
            mDistanceText.setText("<100m");
            // The context must implement DistanceProvider, or this cast throws ClassCastException.
            DistanceProvider provider = (DistanceProvider) context;

            // Distance uses the stored user position, not a landmark; an empty one is no place
            // chosen yet. Both strings must parse as doubles, or parseDouble throws
            // NumberFormatException.
            if (!TextUtils.isEmpty(AppState.Lat) && !TextUtils.isEmpty(AppState.Lng)) {
                double lat = Double.parseDouble(AppState.Lat);
                double lng = Double.parseDouble(AppState.Lng);
                int distInMeters = provider.getDistance(lat, lng, shop.lat, shop.lng);
                // Same format as the recommend row: 1234 m shows "1.2km", 1000 m shows "1000m".
                if (distInMeters > 1000) {
                    mDistanceText.setText(new DecimalFormat("#.#").format(distInMeters / 1000.0) + "km");
                } else if (distInMeters > 100) {
                    mDistanceText.setText(distInMeters + "m");
                }
            }

            // Counts are shown as they are, so a negative value is shown, unlike in the recommend
            // row.
            mReviewCountText.setText("" + shop.reviewCount);
            mFavCountText.setText("" + shop.favCount);

            // Only logoAsset is checked, not its remoteUrl, so a null URL also takes this branch.
            if (shop.logoAsset != null) {
                String photoUrl = shop.logoAsset.remoteUrl;

                Glide.with(context).load(photoUrl).into(mShopImage);

            } else {
                // replaces any earlier request on this view and clears its picture
                Glide.with(context).load((String) null).into(mShopImage);
                // get default image
                Category category = DataStore.from(context).GetCategory(shop.CategoryID);
                if (category != null) {
                    int defaultLogo = CategoryUtils.GetDefaultLogo(category.name);
                    if (defaultLogo != 0) {
                        mShopImage.setImageResource(defaultLogo);
                    }
                }
            }
        }
    }
}
