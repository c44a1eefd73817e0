/*
 * Shows one sale product: its name and price, an optional struck-through original price, a Glide
 * image or a gray placeholder, the remaining count and a formatted expiry time. Taps anywhere on
 * the row are passed to the ItemClickListener together with the holder's position.
 */
package io.almezo.discovery;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.Product;

import java.text.DecimalFormat;

public class DiscoverySaleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Keeps at least one and at most two decimals, e.g. 3 becomes "3.0" and 7.25 stays "7.25".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private static final QmDateFormatter dateFormatter = new QmDateFormatter();
    private ItemClickListener mItemClickListener;
    private ImageView mImage;
    private TextView mName;
    private TextView mPrice;
    private TextView mOriginPrice;
    private TextView mTimeout;
    private TextView mRemain;

    public DiscoverySaleViewHolder(View itemView, ItemClickListener itemClickListener) {
        super(itemView);

        mItemClickListener = itemClickListener;
        mImage = (ImageView) itemView.findViewById(R.id.image);
        mName = (TextView) itemView.findViewById(R.id.name_text);
        mPrice = (TextView) itemView.findViewById(R.id.price_text);
        mOriginPrice = (TextView) itemView.findViewById(R.id.origin_price_text);
        mTimeout = (TextView) itemView.findViewById(R.id.timeout_text);
        mRemain = (TextView) itemView.findViewById(R.id.remain_text);

        itemView.setOnClickListener(this);
    }

    public void bind(Context context, Product product) {
        mName.setText(product.name);

        mPrice.setText(priceFormat.format(product.price) + "元");
        // Only a positive original price is shown, struck through; otherwise the view is hidden,
        // so a recycled row never keeps another product's price.
        if (product.originPrice > 0) {
            mOriginPrice.setVisibility(View.VISIBLE);
            mOriginPrice.setText(priceFormat.format(product.originPrice) + "元");
            mOriginPrice.setPaintFlags(mOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mOriginPrice.setVisibility(View.GONE);
        }

        // Without an asset, the placeholder replaces whatever image the recycled view held.
        if (product.asset != null) {
            Glide.with(context).load(product.asset.remoteUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImage);
        } else {
            mImage.setImageResource(R.drawable.qm_logo_gray);
        }

        mRemain.setText("剩余 " + product.num + " 份");
        mTimeout.setText(dateFormatter.FormatTimeProductDate(product.expireTime));
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks do nothing.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(v, getPosition());
        }
    }
}
