/*
 * Holds the views of one coupon row, fills them from a Coupon, and forwards clicks on the coupon
 * layout to an ItemClickListener along with the row's adapter position. A coupon with a shop shows
 * the shop name and hides the double-privilege marker. A coupon without a shop gets a fixed name
 * and shows the marker.
 */
package io.almezo.personal.coupons;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Coupon;
import io.almezo.personal.R;

import java.text.DecimalFormat;

public class PersonalCouponViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * The discount shows at least one and at most two decimals, so 5 becomes "5.0". The minimum
     * price below drops trailing zeros instead, so 5 becomes "5" and 5.5 stays "5.5".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private static final DecimalFormat priceFormat2 = new DecimalFormat("##0.##");

    public TextView mCouponDiscount;
    public TextView mCouponMinPrice;
    public TextView mValidityTime;
    public TextView mShopName;
    public View mIsDouble;

    //监听点击事件的整个优惠券布局
    public View mCouponItem;
    public ItemClickListener mItemListener;

    public PersonalCouponViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);

        mItemListener = listener;

        mCouponDiscount = (TextView) itemView.findViewById(R.id.discount_num);
        mCouponMinPrice = (TextView) itemView.findViewById(R.id.min_price);
        mValidityTime = (TextView) itemView.findViewById(R.id.validity_time);
        mShopName = (TextView) itemView.findViewById(R.id.shop_name);
        mIsDouble = itemView.findViewById(R.id.double_privilege);

        mCouponItem = itemView.findViewById(R.id.layout_coupon);
        mCouponItem.setOnClickListener(this);      //监听点击事件
    }


    public void bind(Context context, Coupon coupon) {

        if (coupon == null) {
            //错误提示
            Log.e("Error:", "coupon null");
        } else {
            mCouponDiscount.setText(priceFormat.format(coupon.price));
            mCouponMinPrice.setText("满" + priceFormat2.format(coupon.minPrice) + "元可用");
            // Keeps only the text before the first space, so a date-and-time value shows just its
            // date part. A value with no space is shown whole.
            mValidityTime.setText("有效期至：" + coupon.expiredTime.split(" ")[0]);

            if(coupon.shop!=null){
                mShopName.setText(coupon.shop.name);
                mIsDouble.setVisibility(View.GONE);
            }else {
                mShopName.setText("阡陌现金券");
                mIsDouble.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mItemListener != null) {
            // getAdapterPosition can return RecyclerView.NO_POSITION while the row is being
            // removed or rebound, so listeners must handle that value.
            mItemListener.onItemClick(v, getAdapterPosition());
        }
    }
}
