/*
 * Shows an order's price summary: optional first-order and shop discount lines, the total, a
 * marker when the price was modified, and the freight charge. bind() reads all of it from the
 * Order and sets each optional section to visible or hidden on every call. The self-pickup toggle
 * only passes its clicks to the listener with the adapter position.
 */
package io.almezo.order.submit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.order.R;

import java.text.DecimalFormat;

public class OrderSubmitFareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener mListener;

    public View after_fixed;
    private TextView freight_price;
    private TextView total_price;
    public View self_get_layout;
    private ToggleButton toggle_get;
    private View mPrivilegeLayout;
    private TextView mPrivilegeMoneyTv;
    private TextView mShopDiscountDescription;
    private View mFirstPrivilegeLayout;
    private TextView mFirstPrivilegeMoneyTv;

    /**
     * Keeps one or two decimals, e.g. 12 shows as "12.0", 12.5 as "12.5" and 3.456 as "3.46".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    /**
     * Freight is shown without decimals, e.g. 8.6 is rounded to "9".
     */
    private static final DecimalFormat fareFormat = new DecimalFormat("##0");

    public OrderSubmitFareViewHolder(View view, ItemClickListener listener) {
        super(view);
        mListener = listener;
        freight_price = (TextView) view.findViewById(R.id.freight_price);
        toggle_get = (ToggleButton) view.findViewById(R.id.toggle_get);
        total_price = (TextView) view.findViewById(R.id.total_price);
        after_fixed = view.findViewById(R.id.after_fixed);
        self_get_layout = view.findViewById(R.id.order_product_self_get_layout);
        mPrivilegeLayout = view.findViewById(R.id.privilege_layout);
        mFirstPrivilegeLayout = view.findViewById(R.id.first_privilege_layout);
        mPrivilegeMoneyTv = (TextView) view.findViewById(R.id.privilege_money_tv);
        mShopDiscountDescription = (TextView) view.findViewById(R.id.discount_description_tv);
        mFirstPrivilegeMoneyTv = (TextView) view.findViewById(R.id.first_privilege_money_tv);
        // Only the toggle gets a click listener; what a tap changes is up to the listener.
        toggle_get.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, this.getAdapterPosition());
        }
    }

    public void bind(Context ctx, Order order) {
        if (order != null) {
            // A zero or negative discount hides its line instead of showing a minus amount.
            if (order.firstDiscount > 0) {
                mFirstPrivilegeMoneyTv.setText("-" + order.firstDiscount);
                mFirstPrivilegeLayout.setVisibility(View.VISIBLE);
            } else {
                mFirstPrivilegeLayout.setVisibility(View.GONE);
            }
            if (order.discount > 0) {
                mPrivilegeLayout.setVisibility(View.VISIBLE);
                mPrivilegeMoneyTv.setText("-" + order.discount + "元");
                mShopDiscountDescription.setText(order.discountDescription);
            } else {
                mPrivilegeLayout.setVisibility(View.GONE);
            }
            double shopFare = 0;
            if (order.shop != null) {
                shopFare = order.shop.fare;
            }
            // INVISIBLE rather than GONE keeps the marker's space, so the layout does not move
            // when it appears.
            if(order.isPriceModify) {
                after_fixed.setVisibility(View.VISIBLE);
            }else{
                after_fixed.setVisibility(View.INVISIBLE);
            }
            // Shows order.price as given; the discount lines above are only displayed and are not
            // subtracted here.
            total_price.setText(priceFormat.format(order.price) + " \u5143");
            // Freight shows as free when the fare is not positive, when there is no shop (the fare
            // stays 0), or when the order is self-pickup.
            if(shopFare<=0||order.isSelfTake){
                freight_price.setText("免费");
            }else {
                freight_price.setText(fareFormat.format(shopFare) + " \u5143");
            }
        }
    }
}
