/*
 * Shows the progress strip for a regular order: five steps (created, paid, sent, confirmed,
 * reviewed) with four separators and a status line. bind runs cumulative checks from the earliest
 * stage to the latest. Each matching check lights its step and separator and overwrites the status
 * line, so every earlier step stays lit and the last matching block decides the text. Self-take
 * orders get an extra block that lights the sent step without shipping. onClick forwards clicks
 * with the adapter position.
 */
package io.almezo.order.shared;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.order.R;

public class OrderDetailStatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener mListener;

    private TextView mStatusText;
    private ImageView mCreatedImage;
    private TextView mCreatedText;
    private ImageView mPaidImage;
    private TextView mPaidText;
    private ImageView mSentImage;
    private TextView mSentText;
    private ImageView mConfirmedImage;
    private TextView mConfirmedText;
    private ImageView mReviewedImage;
    private TextView mReviewedText;
    private View mSeparator1;
    private View mSeparator2;
    private View mSeparator3;
    private View mSeparator4;

    public OrderDetailStatusViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;

        mStatusText = (TextView) itemView.findViewById(R.id.order_status_tv);
        mCreatedImage = (ImageView) itemView.findViewById(R.id.created_icon);
        mCreatedText = (TextView) itemView.findViewById(R.id.created_text);
        mPaidImage = (ImageView) itemView.findViewById(R.id.paid_icon);
        mPaidText = (TextView) itemView.findViewById(R.id.paid_text);
        mSentImage = (ImageView) itemView.findViewById(R.id.sent_icon);
        mSentText = (TextView) itemView.findViewById(R.id.sent_text);
        mConfirmedImage = (ImageView) itemView.findViewById(R.id.confirmed_icon);
        mConfirmedText = (TextView) itemView.findViewById(R.id.confirmed_text);
        mReviewedImage = (ImageView) itemView.findViewById(R.id.reviewed_icon);
        mReviewedText = (TextView) itemView.findViewById(R.id.reviewed_text);

        mSeparator1 = itemView.findViewById(R.id.separator_1);
        mSeparator2 = itemView.findViewById(R.id.separator_2);
        mSeparator3 = itemView.findViewById(R.id.separator_3);
        mSeparator4 = itemView.findViewById(R.id.separator_4);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * order.status must be non-null when order is. Worked case: "Confirm" on a courier order
     * matches blocks one, two, three and five, lighting created through confirmed and separators 1
     * to 3, and ends with the confirmed text.
     */
    public void bind(Context context, Order order) {
        if (order != null) {

            // Every listed status is at or past creation, so any later status also lights the
            // created step; an unlisted status such as "Cancel" lights nothing and sets no text.
            if (order.status.equals("Create") || order.status.equals("Pay")
                    || order.status.equals("Ship") || order.status.equals("Confirm") || order.status.equals("Review")) {
                mStatusText.setText("已下单，等待买家付款");
                mCreatedImage.setActivated(true);
                mCreatedText.setActivated(true);
            }
            if (order.status.equals("Pay") || order.status.equals("Ship")
                    || order.status.equals("Confirm") || order.status.equals("Review")) {
                mStatusText.setText("已付款，等待卖家发货");
                mPaidImage.setActivated(true);
                mPaidText.setActivated(true);
                mSeparator1.setActivated(true);
            }
            // Separator 2 joins paid and sent; it is lit together with the sent step.
            if (order.status.equals("Ship") || order.status.equals("Confirm") || order.status.equals("Review")) {
                mStatusText.setText("卖家已发货，等待买家确认收货");
                mSentImage.setActivated(true);
                mSentText.setActivated(true);
                mSeparator2.setActivated(true);
            }

            // Self-take orders in Pay, Confirm or Review light the sent step and relabel it.
            // "Ship" is not listed, so a self-take Ship order keeps the default label. For Pay
            // this block's status text is final, since no later block matches Pay.
            if (order.isSelfTake && (order.status.equals("Pay") || order.status.equals("Confirm") || order.status.equals("Review"))) {
                mStatusText.setText("交易中，等待当面交易");
                mSentImage.setActivated(true);
                mSentText.setActivated(true);
                mSeparator2.setActivated(true);

                mSentText.setText("交易中");
            }
            // Placed after the self-take block, so for Confirm and Review the confirmed text
            // replaces the self-take text.
            if (order.status.equals("Confirm") || order.status.equals("Review")) {
                mStatusText.setText("已确认，等待买家评价");
                mConfirmedImage.setActivated(true);
                mConfirmedText.setActivated(true);
                mSeparator3.setActivated(true);
            }
            // Last check, so "Review" ends with the reviewed text and all four separators lit.
            if (order.status.equals("Review")) {
                mStatusText.setText("买家已评价");
                mReviewedImage.setActivated(true);
                mReviewedText.setActivated(true);
                mSeparator4.setActivated(true);
            }
        }
    }
}
