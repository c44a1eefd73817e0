/*
 * Binds one time-limited product row: name with an optional unit, a Glide-loaded image, the
 * current price and a struck-through original price, remaining stock and a formatted expiry. bind
 * resets every view it touches, so it must run each time the holder is reused for a new position.
 * Row clicks reach the ItemClickListener only while stock is not zero, because bind is where the
 * row's click listener is attached or removed.
 */
package io.almezo.shop.detail;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.Product;
import io.almezo.shop.R;

import java.text.DecimalFormat;

public class ShopTimeProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Shows one or two decimals: 3 becomes "3.0" and 8.25 stays "8.25".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private QmDateFormatter dateFormatter = new QmDateFormatter();
    public ItemClickListener mListener;
    public TextView mProductName;
    public TextView mProductPrice;
    public TextView mProductOriginPrice;
    public TextView mProductNum;
    public TextView mBuy;
    public TextView mTimeRemaining;
    public ImageView mProductImg;

    public View mItem;

    public ShopTimeProductViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        mProductName = (TextView) itemView.findViewById(R.id.time_product_name);
        mProductPrice = (TextView) itemView.findViewById(R.id.time_product_price);
        mProductOriginPrice = (TextView) itemView.findViewById(R.id.time_product_origin_price);
        mProductNum = (TextView) itemView.findViewById(R.id.time_product_num);
        mBuy = (TextView) itemView.findViewById(R.id.time_buy_bt);
        mTimeRemaining = (TextView) itemView.findViewById(R.id.time_remaining_tv);
        mProductImg = (ImageView) itemView.findViewById(R.id.time_product_img);
        mItem = itemView.findViewById(R.id.product_item);

        // Strike-through is set once here rather than in bind, since the paint flag stays on the
        // view for every product it later shows.
        mProductOriginPrice.setPaintFlags(mProductOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) mListener.onItemClick(v, getAdapterPosition());
    }

    public void bind(Context context, Product product) {
        // A product named "Apple" with unit "kg" shows as "Apple/kg"; a null or empty unit shows
        // the name alone.
        if (!TextUtils.isEmpty(product.unit)) {
            mProductName.setText(product.name + "/" + product.unit);
        } else {
            mProductName.setText(product.name);
        }

        if (product.asset != null) {
            Glide.with(context).load(product.asset.remoteUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(mProductImg);
        } else {
            // Clearing the pending Glide request and the drawable keeps a recycled row from
            // showing the previous product's image.
            Glide.clear(mProductImg);
            mProductImg.setImageDrawable(null);
        }
        mProductPrice.setText(priceFormat.format(product.price) + " 元");
        // An original price of zero or below hides the struck-through price with GONE, so it takes
        // no space.
        if (product.originPrice > 0) {
            mProductOriginPrice.setVisibility(View.VISIBLE);
            mProductOriginPrice.setText(priceFormat.format(product.originPrice) + " 元");
        } else {
            mProductOriginPrice.setVisibility(View.GONE);

        }
        mProductNum.setText("剩余数量：" + product.num);
        mTimeRemaining.setText(dateFormatter.FormatTimeProductDate(product.expireTime));

        // Sold out disables buy, drops row clicks and hides the countdown with INVISIBLE, keeping
        // the layout size. Both branches set all three, so a recycled row never keeps the other
        // state.
        if (product.num == 0) {
            mBuy.setEnabled(false);
            mItem.setOnClickListener(null);
            mTimeRemaining.setVisibility(View.INVISIBLE);
        } else {
            mBuy.setEnabled(true);
            mItem.setOnClickListener(this);
            mTimeRemaining.setVisibility(View.VISIBLE);
        }
    }
}
