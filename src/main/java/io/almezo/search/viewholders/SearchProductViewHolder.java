/*
 * Shows one row of product results as two side-by-side cells, each with a name, price text, image
 * and distance from the stored user location. bind always fills the left cell, and fills the right
 * one only when a second product is given, hiding it otherwise. Both cells report clicks through
 * one listener with the adapter position, so the receiver tells left from right by the clicked
 * view. The context passed to bind must also implement DistanceProvider, because the distance code
 * casts it.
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
import io.almezo.models.Asset;
import io.almezo.models.Product;
import io.almezo.models.Shop;
import io.almezo.search.R;

import java.text.DecimalFormat;

public class SearchProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static final String TAG = "SearchProductViewHolder";

    private ItemClickListener mListener;
    private View mProduct1Layout, mProduct2Layout;
    private TextView mProduct1Name, mProduct1Price, mProduct1Distance;
    private TextView mProduct2Name, mProduct2Price, mProduct2Distance;
    private ImageView mProduct1Image,mProduct2Image;
    /**
     * Shared by all holders; it prints at least one and at most two decimals, so 12 shows as 12.0
     * and 3.456 as 3.46.
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    public SearchProductViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        mProduct1Layout = itemView.findViewById(R.id.product1_layout);
        mProduct1Name = (TextView) itemView.findViewById(R.id.product1_name);
        mProduct1Image = (ImageView) itemView.findViewById(R.id.product1_image);
        mProduct1Price = (TextView) itemView.findViewById(R.id.product1_price);
        mProduct1Distance = (TextView) itemView.findViewById(R.id.product1_distance);
        mProduct2Layout = itemView.findViewById(R.id.product2_layout);
        mProduct2Name = (TextView) itemView.findViewById(R.id.product2_name);
        mProduct2Image = (ImageView) itemView.findViewById(R.id.product2_image);
        mProduct2Price = (TextView) itemView.findViewById(R.id.product2_price);
        mProduct2Distance = (TextView) itemView.findViewById(R.id.product2_distance);
        // The click targets are the two cell layouts, not the whole row.
        mProduct1Layout.setOnClickListener(this);
        mProduct2Layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void bind(Context context, Product product1, Product product2) {
        bindProduct1(context, product1);

        if (product2 == null) {
            // INVISIBLE rather than GONE keeps the empty cell's space, so a lone left product in
            // the last row keeps its width.
            this.mProduct2Layout.setVisibility(View.INVISIBLE);
        } else {
            this.mProduct2Layout.setVisibility(View.VISIBLE);
            bindProduct2(context, product2);
        }
    }
    private void bindProduct1(Context context, Product product) {
        this.mProduct1Name.setText(product.name);
        // A price of exactly 0 shows fixed text in place of a number. Otherwise a maxPrice of 0
        // shows a single price, and any other maxPrice shows a "min ~ max" range.
        if (product.price == 0D) {
            this.mProduct1Price.setText("店询");
        } else {
            if (product.maxPrice == 0D) {
                this.mProduct1Price.setText(priceFormat.format(product.price) + " 元");
            } else {
                this.mProduct1Price.setText(priceFormat.format(product.price) + " ~ " + priceFormat.format(product.maxPrice) + " 元");
            }
        }
        // 加载商品图片
        String avatarUrl = null;
        Asset asset = product.asset;
        if (asset != null) {
            avatarUrl = asset.remoteUrl;
        }
        // Without an asset or a remote URL, the default product drawable replaces whatever image
        // the cell showed on its previous bind.
        if (avatarUrl != null) {
            Glide.with(context).load(avatarUrl).into(this.mProduct1Image);
        } else {
            this.mProduct1Image.setImageResource(R.drawable.img_product_dft);
        }

        // The context must implement DistanceProvider or this cast throws ClassCastException; the
        // null check only covers a null context.
        DistanceProvider provider = (DistanceProvider) context;
        // Cleared first so a recycled cell keeps no old distance, and the text stays empty when no
        // location is stored.
        this.mProduct1Distance.setText("");
        if (provider != null && !TextUtils.isEmpty(AppState.Lat) && !TextUtils.isEmpty(AppState.Lng)) {
            Shop shop = product.shop;
            // AppState.Lat and Lng are stored as strings and must parse as numbers. product.shop
            // must be non-null to supply the shop coordinates.
            int distance = provider.getDistance(Double.parseDouble(AppState.Lat), Double.parseDouble(AppState.Lng), shop.lat, shop.lng);
            // Over 1000 shows kilometres to one decimal (1530 gives "1.5km"), and 101 to 1000
            // shows metres. 100 or less leaves the text empty.
            if (distance > 1000) {
                DecimalFormat df = new DecimalFormat("#.#");
                this.mProduct1Distance.setText(df.format(distance / 1000D) + "km");
            } else {
                if (distance > 100) {
                    this.mProduct1Distance.setText(distance + "m");
                }
            }
        }
    }

    private void bindProduct2(Context context, Product product) {
        // Same steps as bindProduct1, applied to the right cell's views, including the same
        // distance ranges.
        this.mProduct2Name.setText(product.name);
        if (product.price == 0D) {
            this.mProduct2Price.setText("店询");
        } else {
            if (product.maxPrice == 0D) {
                this.mProduct2Price.setText(priceFormat.format(product.price) + " 元");
            } else {
                this.mProduct2Price.setText(priceFormat.format(product.price) + " ~ " + priceFormat.format(product.maxPrice) + " 元");
            }
        }
        // 加载商品图片
        String avatarUrl = null;
        Asset asset = product.asset;
        if (asset != null) {
            avatarUrl = asset.remoteUrl;
        }
        if (avatarUrl != null) {
            Glide.with(context).load(avatarUrl).into(this.mProduct2Image);
        } else {
            this.mProduct2Image.setImageResource(R.drawable.img_product_dft);
        }

        DistanceProvider provider = (DistanceProvider) context;
        this.mProduct2Distance.setText("");
        if (provider != null && !TextUtils.isEmpty(AppState.Lat) && !TextUtils.isEmpty(AppState.Lng)) {
            Shop shop = product.shop;
            int distance = provider.getDistance(Double.parseDouble(AppState.Lat), Double.parseDouble(AppState.Lng), shop.lat, shop.lng);
            if (distance > 1000) {
                DecimalFormat df = new DecimalFormat("#.#");
                this.mProduct2Distance.setText(df.format(distance / 1000D) + "km");
            } else {
                if (distance > 100) {
                    this.mProduct2Distance.setText(distance + "m");
                }
            }
        }
    }
}
