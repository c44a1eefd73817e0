package io.almezo.order.submit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.order.R;

/**
 * Remark row. What the buyer types is written straight into the bound order's remark, which the
 * order submit sends.
 */
public class OrderSubmitRemarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener mListener;
    public EditText mRemark;
    private Order mOrder;

    public OrderSubmitRemarkViewHolder(View view, ItemClickListener listener) {
        super(view);
        mListener = listener;
        mRemark = (EditText) view.findViewById(R.id.remark_et);
        mRemark.setOnClickListener(this);
        // One watcher for the life of the holder; it writes to whichever order was bound last.
        mRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mOrder != null) {
                    mOrder.remark = s.toString();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * The text is set only when it differs, so a rebind while typing keeps the cursor in place.
     */
    public void bind(Context ctx, Order order) {
        mOrder = order;
        if (order != null) {
            String remark = order.remark == null ? "" : order.remark;
            if (!remark.equals(mRemark.getText().toString())) {
                mRemark.setText(remark);
                mRemark.setSelection(mRemark.getText().length());
            }
        }
    }
}
