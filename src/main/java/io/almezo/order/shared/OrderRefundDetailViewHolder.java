/*
 * Binds the refund detail block of an order: refund amount, refund account and reason, and a
 * refund-time row that the caller's flag either fills or hides. The constructor looks up the
 * views, bind fills them from an Order, and onClick forwards clicks with the adapter position.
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

public class OrderRefundDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener mListener;

    /**
     * One or two decimals, e.g. a refundPrice of 120 prints as "120.0" and 35.5 as "35.5".
     */
    private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private TextView order_refund_count;
    private TextView order_refund_account;
    private TextView order_refund_cause;
    public TextView order_refund_time;
    /**
     * Container of the refund-time row; hiding it also hides order_refund_time.
     */
    public View order_layout_refund_time;

    public OrderRefundDetailViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;

        order_refund_count = (TextView) itemView.findViewById(R.id.refund_count);
        order_refund_account = (TextView) itemView.findViewById(R.id.order_refund_account);
        order_refund_cause = (TextView) itemView.findViewById(R.id.order_refund_cause);
        order_refund_time = (TextView) itemView.findViewById(R.id.order_refund_time);
        order_layout_refund_time = itemView.findViewById(R.id.layout_refund_time);
    }

    /**
     * A null order leaves every view unchanged. IsAgree true puts a fixed arrival message in the
     * time row, and false hides the whole row with GONE; the true branch sets only the text, not
     * visibility.
     */
    public void bind(Context context, Order order, boolean IsAgree) {
        if (order != null) {
            order_refund_count.setText(priceFormat.format(order.refundPrice) + " 元");
            // The account is shown after a fixed label prefix followed by a space.
            order_refund_account.setText("支付宝 " + order.refundAccount);
            order_refund_cause.setText(order.refundReason);
            if (IsAgree) {
                order_refund_time.setText("三天后到账，请注意查收");
            } else {
                order_layout_refund_time.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
