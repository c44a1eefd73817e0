/*
 * Fills one favorite-shop cell with a logo, the shop name and a line that shows either the
 * combined balance or a discount, and forwards taps with the cell's adapter position. A null item
 * turns the cell into the add tile, with a fixed image and label and the discount line hidden.
 */
package io.almezo.discovery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Shop;
import io.almezo.models.ShopNewFav;

import java.text.DecimalFormat;

public class DiscoveryFavViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ItemClickListener mItemClickListener;
    private ImageView mImage;
    private TextView mName;
    private TextView mDiscount;
    private static final DecimalFormat discountFormat = new DecimalFormat("0.0");
    /**
     * The pattern "0.0#" keeps one or two decimals, so 3 prints as 3.0 and 3.456 as 3.46.
     */
    private static final DecimalFormat balanceFormat = new DecimalFormat("0.0#");

    public DiscoveryFavViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mItemClickListener = listener;
        mImage = (ImageView) itemView.findViewById(R.id.image);
        mName = (TextView) itemView.findViewById(R.id.name_text);
        mDiscount = (TextView) itemView.findViewById(R.id.discount_text);
        itemView.setOnClickListener(this);
    }

    public void bind(Context context, ShopNewFav newFav) {
        if (newFav == null) {
            // Clears any pending Glide load on this recycled view so that an earlier shop logo
            // cannot land on top of the placeholder.
            Glide.clear(mImage);
            mImage.setImageResource(R.drawable.qm_discovery_add_vip);
            mName.setText("添加");
            mDiscount.setVisibility(View.GONE);
            return;
        }
        Shop shop = newFav.shopPreference.shop;
        mName.setText(shop.name);
        if (shop.logoAsset != null) {
            Glide.with(context).load(shop.logoAsset.remoteUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImage);
        } else {
            // Clears the view as in the null case, so that a reused cell does not keep showing the
            // previous shop's logo.
            Glide.clear(mImage);
            mImage.setImageResource(R.drawable.qm_logo_gray);
        }
        // The balance takes priority over the discount. The two remaining amounts are summed, and
        // only when that sum is not positive does a positive percent show, formatted with one
        // decimal, such as 8.5 or 9.0.
        if (newFav.shopPreference.remain + newFav.shopPreference.almezoRemain > 0) {
            Log.i("ZZ remain",
                    newFav.shopPreference.remain+" , "+newFav.shopPreference.almezoRemain);
            mDiscount.setText("余额:" + balanceFormat.format(newFav.shopPreference.remain + newFav.shopPreference.almezoRemain) +"元");
            mDiscount.setVisibility(View.VISIBLE);
        } else if (newFav.percent > 0) {
            mDiscount.setText(discountFormat.format(newFav.percent) + "折");
            mDiscount.setVisibility(View.VISIBLE);
        } else {
            mDiscount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the item was removed
            // before the tap is handled, and that value is passed on unchanged.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
