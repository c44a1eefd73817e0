/*
 * Holds and fills one row for a coupon that is no longer valid, showing its discount, its minimum
 * spend and the date part of its expiry time. The is_lose marker is shown only when the coupon is
 * not available, so an available but expired coupon gets the row without the marker. A click on
 * the coupon layout is forwarded to the listener along with the row's adapter position.
 */
package io.almezo.manage.coupon;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.manage.R;
import io.almezo.models.Coupon;

import java.text.DecimalFormat;

public class ShopCouponLoseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * The discount format always keeps at least one decimal, so 5 becomes 5.0 and 12.25 stays
     * 12.25. The minimum-price format drops trailing zeros, so 100 stays 100 and 99.5 stays 99.5.
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private static final DecimalFormat priceFormat2 = new DecimalFormat("##0.##");

    public ItemClickListener mItemListener;

    public View mCouponItem;
    public TextView mCouponDiscount;
    public TextView mCouponMinPrice;
    public TextView mExpireTime;
    public View mIsLose;


    public ShopCouponLoseViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mItemListener = listener;
        mCouponDiscount = (TextView) itemView.findViewById(R.id.discount_num);
        mCouponMinPrice = (TextView) itemView.findViewById(R.id.min_price);
        mExpireTime = (TextView) itemView.findViewById(R.id.expire_time);
        mCouponItem = itemView.findViewById(R.id.layout_coupon_lose);
        mIsLose = itemView.findViewById(R.id.is_lose);

        mCouponItem.setOnClickListener(this);
    }

    public void bind(Context context, Coupon coupon) {
        if (coupon == null) {
            Log.e("Error:", "coupon null");
        } else {
            mCouponDiscount.setText(priceFormat.format(coupon.price));
            mCouponMinPrice.setText("满" + priceFormat2.format(coupon.minPrice) + "元可用");
            mExpireTime.setText("有效期至：" + coupon.expiredTime.split(" ")[0]);
            if (coupon.isAvailable) {
                mIsLose.setVisibility(View.GONE);
            } else {
                mIsLose.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mItemListener != null) {
            mItemListener.onItemClick(v, getAdapterPosition());
        }
    }
}
