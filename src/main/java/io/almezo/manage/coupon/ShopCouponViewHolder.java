/*
 * Holds and fills one row for a valid coupon, showing its discount, minimum spend and expiry.
 * Clicks on the coupon layout are forwarded to the listener given at construction, together with
 * the row's adapter position.
 */
package io.almezo.manage.coupon;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.manage.R;
import io.almezo.models.Coupon;

import java.text.DecimalFormat;

public class ShopCouponViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private static final DecimalFormat priceFormat2 = new DecimalFormat("##0.##");

    public ItemClickListener mItemListener;

    public View mCouponItem;
    public TextView mCouponDiscount;
    public TextView mCouponMinPrice;
    public TextView mExpireTime;


    public ShopCouponViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mItemListener = listener;
        mCouponDiscount = (TextView) itemView.findViewById(R.id.discount_num);
        mCouponMinPrice = (TextView) itemView.findViewById(R.id.min_price);
        mExpireTime = (TextView) itemView.findViewById(R.id.expire_time);
        mCouponItem = itemView.findViewById(R.id.layout_coupon);

        mCouponItem.setOnClickListener(this);
    }

    public void bind(Context context, Coupon coupon) {
        mCouponDiscount.setText(priceFormat.format(coupon.price));
        mCouponMinPrice.setText("满" + priceFormat2.format(coupon.minPrice) + "元可用");
        // Splitting on a space and taking element 0 keeps only the text before the first space, so
        // a value without a space is shown whole.
        mExpireTime.setText("有效期至：" + coupon.expiredTime.split(" ")[0]);

    }

    @Override
    public void onClick(View v) {
        if (mItemListener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is pending,
            // and that value is passed on unchanged.
            mItemListener.onItemClick(v, getAdapterPosition());
        }
    }
}
