/*
 * Fills one expense row of a RecyclerView list from an Order. The constructor looks up the row's
 * views once. bind then writes the price, title, optional amounts and creation date into them each
 * time the row is reused.
 */
package io.almezo.manage.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.util.QmDateFormatter;
import io.almezo.manage.R;
import io.almezo.models.Order;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class ExpenseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Gives at least one integer digit and one or two decimals, so 12 shows as "12.0" and 3.456 as
     * "3.46".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private TextView Date;
    private TextView Time;
    private TextView Sum;
    private TextView Type;

    private TextView mAppendTv;
    private TextView mQmAmountTv;

    private TextView mPayTypeTv;//是否为预付款消费

    private View mPrepaidAppendLayout;
    private View mQmAmountLayout;

    private QmDateFormatter dateFormatter;

    public ExpenseViewHolder(View itemView) {
        super(itemView);
        Date = (TextView) itemView.findViewById(R.id.expense_date_tv);
        Time = (TextView) itemView.findViewById(R.id.expense_time_tv);

        Sum = (TextView) itemView.findViewById(R.id.expense_sum_tv);
        Type = (TextView) itemView.findViewById(R.id.expense_title_tv);

        mAppendTv = (TextView) itemView.findViewById(R.id.prepaid_append_amount_tv);

        mQmAmountTv = (TextView) itemView.findViewById(R.id.qm_amount_tv);

        mPayTypeTv = (TextView) itemView.findViewById(R.id.pay_type_tv);
        mPrepaidAppendLayout = itemView.findViewById(R.id.prepaid_append_layout);

        mQmAmountLayout = itemView.findViewById(R.id.qm_amount_layout);
    }

    /**
     * A null order leaves every view unchanged.
     */
    public void bind(Order order) {
        if (order != null) {
            // payType must be non-null here, and only the exact value "Remain" reveals the
            // pay-type label.
            if (order.payType.equals("Remain")) {
                mPayTypeTv.setVisibility(View.VISIBLE);
            } else {
                mPayTypeTv.setVisibility(View.GONE);
            }
            dateFormatter = QmDateFormatter.getInstance();
            Sum.setText(priceFormat.format(order.price) + " 元");
            Type.setText(order.title);

            // Each optional layout is hidden again when its amount is zero or negative, because a
            // recycled row may still show the previous order's values.
            if (order.prepaidAppend > 0) {
                mPrepaidAppendLayout.setVisibility(View.VISIBLE);
                mAppendTv.setText(priceFormat.format(order.prepaidAppend) + "元");
            } else {
                mPrepaidAppendLayout.setVisibility(View.GONE);
            }

            if (order.almezoAmount > 0) {
                mQmAmountLayout.setVisibility(View.VISIBLE);
                mQmAmountTv.setText(priceFormat.format(order.almezoAmount) + "元");
            } else {
                mQmAmountLayout.setVisibility(View.GONE);
            }

            // The formatted date is split at spaces: the first piece goes to the date view and the
            // second to the time view, so the formatter's output must contain at least one space.
            String[] dates = dateFormatter.formatFlowsDate(order.creationTime).split(" ");
            Time.setText(new SimpleDateFormat("HH:mm").format(order.creationTime));
            Date.setText(dates[0]);
            Time.setText(dates[1]);
        }
    }
}
