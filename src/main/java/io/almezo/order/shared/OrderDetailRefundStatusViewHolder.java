/*
 * Shows the progress strip for an order in a refund state: five step icons with labels, four
 * separators between them, and a status line. The constructor lights the first three steps and the
 * first two separators for every order. bind then rewrites the status line and the third step's
 * label according to the refund status, and for a finished refund it also lights the last two
 * steps. Visual state is expressed through setActivated, so the layout decides how activated and
 * plain views look.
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

public class OrderDetailRefundStatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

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

    public OrderDetailRefundStatusViewHolder(View itemView, ItemClickListener listener) {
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

        // Lit once at construction; bind never turns any view off, so these stay activated for the
        // holder's whole life.
        mCreatedImage.setActivated(true);
        mCreatedText.setActivated(true);
        mPaidImage.setActivated(true);
        mPaidText.setActivated(true);
        mSeparator1.setActivated(true);
        mSentImage.setActivated(true);
        mSentText.setActivated(true);
        mSeparator2.setActivated(true);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * order.status must be non-null when order is. The checks run in sequence and later ones
     * overwrite the status line: for "RefundFinish" the first block sets both texts, and the third
     * block then replaces only the status line, so the third step keeps the refunding label.
     */
    public void bind(Context context, Order order) {
        if (order != null) {

            if (order.status.equals("Refunding") || order.status.equals("RefundFinish")) {
                mStatusText.setText("退款中，等待退款到账");
                mSentText.setText("退款中");
            }
            // Any status other than the three refund values sets no text, so the views keep their
            // layout or earlier-bound text.
            if (order.status.equals("RefundApplication")) {
                mStatusText.setText("申请退款中，等待卖家同意");
                mSentText.setText("申请退款中");
            }
            // Only a finished refund lights confirmed, reviewed and separators 3 and 4, which
            // completes the strip.
            if (order.status.equals("RefundFinish")) {
                mStatusText.setText("退款已到账，交易关闭");
                mConfirmedImage.setActivated(true);
                mConfirmedText.setActivated(true);
                mReviewedImage.setActivated(true);
                mReviewedText.setActivated(true);
                mSeparator3.setActivated(true);
                mSeparator4.setActivated(true);
            }
        }
    }
}
