/*
 * Binds the fare block of an order detail list: the firstDiscount row, the discount row, a
 * price-modified marker, the total price and the freight line. The constructor looks up each child
 * view once, and bind refills them from an Order each time the row is shown. onClick forwards a
 * click to the supplied listener together with the holder's current adapter position.
 */
package io.almezo.order.shared;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.order.R;

import java.text.DecimalFormat;

public class OrderDetailFareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Static, so every instance shares it; prints one or two decimals, e.g. 3 becomes "3.0" and
     * 7.256 becomes "7.26".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    /**
     * No fraction digits, with DecimalFormat's default half-even rounding: a fare of 8.6 prints as
     * "9" and 8.5 prints as "8".
     */
    private static final DecimalFormat fareFormat = new DecimalFormat("##0");

    private ItemClickListener mListener;

    /**
     * Marker that bind shows only when the order's price was modified; it is public, so code
     * holding this holder can reach it directly.
     */
    public View after_fixed;

    private TextView total_price;
    private TextView freight_price;
    private View mPrivilegeLayout;
    private TextView mPrivilegeMoneyTv;
    private TextView mDiscountDescriptionTv;
    private View mFirstPrivilegeLayout;
    private TextView mFirstPrivilegeMoneyTv;

    public OrderDetailFareViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;

        freight_price = (TextView) itemView.findViewById(R.id.freight_price);
        total_price = (TextView) itemView.findViewById(R.id.total_price);

        after_fixed = itemView.findViewById(R.id.after_fixed);
        mPrivilegeLayout = itemView.findViewById(R.id.privilege_layout);
        mPrivilegeMoneyTv = (TextView) itemView.findViewById(R.id.privilege_money_tv);
        mDiscountDescriptionTv = (TextView) itemView.findViewById(R.id.order_discount_description);

        mFirstPrivilegeLayout = itemView.findViewById(R.id.first_privilege_layout);
        mFirstPrivilegeMoneyTv = (TextView) itemView.findViewById(R.id.first_privilege_money_tv);
    }

    @Override
    public void onClick(View v) {
        // The listener is optional, so a null one makes clicks do nothing; getAdapterPosition can
        // be RecyclerView.NO_POSITION (-1) while a layout is pending.
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * A null order leaves every view as it was; each discount row gets an explicit visibility in
     * both branches, so a recycled holder shows the current order's state.
     */
    public void bind(Context context, Order order) {
        if (order != null) {

            // Zero or a negative amount hides the row; firstDiscount 3 shows "-3.0元".
            if (order.firstDiscount > 0) {
                mFirstPrivilegeLayout.setVisibility(View.VISIBLE);
                mFirstPrivilegeMoneyTv.setText("-" + priceFormat.format(order.firstDiscount) + "元");
            } else {
                mFirstPrivilegeLayout.setVisibility(View.GONE);
            }

            if (order.discount > 0) {
                mPrivilegeLayout.setVisibility(View.VISIBLE);
                mPrivilegeMoneyTv.setText("-" + priceFormat.format(order.discount) + "元");
                mDiscountDescriptionTv.setText(order.discountDescription);
            } else {
                mPrivilegeLayout.setVisibility(View.GONE);
            }

            // Reset to INVISIBLE before the check, so the marker keeps its layout space when
            // hidden, unlike GONE.
            after_fixed.setVisibility(View.INVISIBLE);
            if (order.isPriceModify) {
                after_fixed.setVisibility(View.VISIBLE);
            }
            total_price.setText(priceFormat.format(order.price) + " 元");
            // Only a positive fare is printed as an amount; otherwise isSelfTake picks between two
            // fixed labels.
            if (order.fare > 0) {
                freight_price.setText(fareFormat.format(order.fare) + " 元");
            } else {
                if (order.isSelfTake) {
                    freight_price.setText("自提");
                } else {
                    freight_price.setText("免费");
                }
            }
        }
    }
}
