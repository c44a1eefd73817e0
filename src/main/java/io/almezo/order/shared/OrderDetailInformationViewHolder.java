/*
 * Binds the information block of an order detail list: order number, a payment-method label, the
 * creation time and the remark. The constructor looks up the views and builds a date formatter,
 * bind copies the Order fields into them, and onClick forwards clicks with the adapter position.
 */
package io.almezo.order.shared;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.order.R;

import java.text.SimpleDateFormat;

public class OrderDetailInformationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener mListener;

    private TextView order_num;
    private TextView order_payment_method;
    private TextView order_effective_date;
    public TextView order_remark;
    /**
     * One formatter per holder, using pattern yyyy-MM-dd HH:mm:ss in the default locale and time
     * zone; SimpleDateFormat is not thread-safe.
     */
    private SimpleDateFormat sdf;

    public OrderDetailInformationViewHolder(View itemView, ItemClickListener listener, Context context) {
        super(itemView);
        mListener = listener;

        order_num = (TextView) itemView.findViewById(R.id.order_num);
        order_payment_method = (TextView) itemView.findViewById(R.id.order_payment_method);
        order_effective_date = (TextView) itemView.findViewById(R.id.order_effective_date);
        order_remark = (TextView) itemView.findViewById(R.id.order_remark);

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public void bind(Context context, Order order) {
        // order.payType must be non-null whenever order is, since equals is called on it.
        if (order != null) {
            order_num.setText(order.orderNumber);
            // Only "Alipay" and "Remain" set a label; any other payType leaves the view unchanged.
            if (order.payType.equals("Alipay")) {
                order_payment_method.setText("支付宝支付");
            }
            if (order.payType.equals("Remain")) {
                order_payment_method.setText("余额支付");
            }

            // DateFormat.format(Object) accepts a Date or a Number of epoch milliseconds and
            // throws IllegalArgumentException for other types.
            order_effective_date.setText(sdf.format(order.creationTime));
            order_remark.setText(order.remark);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
