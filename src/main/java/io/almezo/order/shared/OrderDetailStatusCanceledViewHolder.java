/*
 * Shows the progress strip for a canceled order: a created step and a canceled step joined by one
 * separator, plus a status line. The constructor only looks up the views, and bind lights all of
 * them and sets the canceled text when the order's status is "Cancel". onClick forwards clicks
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

public class OrderDetailStatusCanceledViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener mListener;

    private TextView mStatusText;
    private ImageView mCreatedImage;
    private TextView mCreatedText;
    private ImageView mCanceledImage;
    private TextView mCanceledText;
    private View mSeparator1;

    public OrderDetailStatusCanceledViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;

        mStatusText = (TextView) itemView.findViewById(R.id.order_status_tv);
        mCreatedImage = (ImageView) itemView.findViewById(R.id.created_icon);
        mCreatedText = (TextView) itemView.findViewById(R.id.created_text);
        mCanceledImage = (ImageView) itemView.findViewById(R.id.canceled_icon);
        mCanceledText = (TextView) itemView.findViewById(R.id.canceled_text);
        mSeparator1 = itemView.findViewById(R.id.separator_1);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void bind(Context context, Order order) {
        // Only an exact "Cancel" status does anything; a null order or any other status leaves
        // every view as the layout or an earlier bind set it. status must be non-null when order
        // is.
        if (order != null && order.status.equals("Cancel")) {
            mStatusText.setText("订单已取消");

            // All five views are activated together; nothing in this class deactivates them
            // afterwards.
            mCreatedImage.setActivated(true);
            mCreatedText.setActivated(true);
            mSeparator1.setActivated(true);
            mCanceledImage.setActivated(true);
            mCanceledText.setActivated(true);
        }
    }
}
