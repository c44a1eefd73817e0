/*
 * Binds one product line of an order detail list: name, quantity and unit price. The constructor
 * looks up the three text views, bind fills them from an OrderProduct, and onClick forwards clicks
 * with the adapter position.
 */
package io.almezo.order.shared;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.OrderProduct;
import io.almezo.order.R;

import java.text.DecimalFormat;

public class OrderDetailProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener mListener;

    /**
     * One or two decimals, e.g. 19.9 prints as "19.9" and 20 as "20.0".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    public TextView order_product_name;
    public TextView order_product_count;
    public TextView order_product_price;

    public OrderDetailProductViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;

        order_product_name = (TextView) itemView.findViewById(R.id.order_product_name);
        order_product_count = (TextView) itemView.findViewById(R.id.order_product_count);
        order_product_price = (TextView) itemView.findViewById(R.id.order_product_price);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * There is no null check here, so product must be non-null.
     */
    public void bind(Context context, OrderProduct product) {
        order_product_name.setText(product.productName);
        // Appending "" passes a CharSequence; if num is an int, setText(int) would instead look it
        // up as a string resource id.
        order_product_count.setText(product.num + "");
        order_product_price.setText(priceFormat.format(product.price) + " 元");
    }
}
