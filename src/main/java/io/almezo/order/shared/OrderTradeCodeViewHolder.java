/*
 * Shows an order's trade-code row in a RecyclerView. The constructor looks up the views and adds a
 * text watcher that copies the typed code onto the bound order. bind() records that order and
 * chooses which half of the row to show. Typing only has an effect after bind() has run.
 */
package io.almezo.order.shared;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.order.R;

public class OrderTradeCodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener mListener;
    /**
     * Set to the order passed to bind(), so the text watcher writes into the same object the
     * caller holds.
     */
    private Order mOrder;
    private  EditText trader_code_ftf;
    private TextView trade_code;
    private View trade_bottom;
    private View trade_top;
    private View mTradeCodeLayout;

    public OrderTradeCodeViewHolder(View view, ItemClickListener listener, final Context context) {

        super(view);
        mListener=listener;
        trade_code = (TextView)view.findViewById(R.id.trade_code);
        trade_top = view.findViewById(R.id.trade_top);
        trade_bottom = view.findViewById(R.id.trade_bottom);
        trader_code_ftf = (EditText)view.findViewById(R.id.trader_code_ftf);
        trader_code_ftf.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Before the first bind() there is no order, so typed text is discarded.
                if(mOrder!=null){
                    // Runs on every edit and trims the text, e.g. " 1234 " is stored as "1234"
                    // while the field keeps its spaces.
                    mOrder.enterDealNumber=trader_code_ftf.getText().toString().trim();
                }
            }
        });

        this.mTradeCodeLayout = view.findViewById(R.id.trade_code_layout);
    }

    public void bind(Context context, Order order, boolean isBuyer) {
        if(order!=null) {
            mOrder=order;
            // Only self-pickup orders keep the trade-code section; a zero height as well as GONE
            // takes away the space it would use.
            if(!order.isSelfTake){
                mTradeCodeLayout.setVisibility(View.GONE);
                mTradeCodeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0));

            }
            // Buyers see the order's deal number as text; anyone else sees the bottom half with
            // the input field, and the top half is hidden.
            if (isBuyer) {
                trade_code.setText(order.dealNumber);//验证码
            } else {
                trade_bottom.setVisibility(View.VISIBLE);//验证码
                trade_top.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        if(mListener!=null){
            mListener.onItemClick(v,getAdapterPosition());
        }
    }
}
