package io.almezo.order.submit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import io.almezo.common.ItemClickListener;
import io.almezo.order.R;

/**
 * Payment row. Alipay is the one payment type the submit offers (the fragment sets payType to
 * "Alipay"), so its choice is shown checked.
 */
public class OrderSubmitPayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener mListener;
    public RadioButton mAlipay;

    public OrderSubmitPayViewHolder(View view, ItemClickListener listener) {
        super(view);
        mListener = listener;
        mAlipay = (RadioButton) view.findViewById(R.id.pay_alipay);
        mAlipay.setChecked(true);
        mAlipay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
