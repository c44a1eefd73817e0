package io.almezo.order.basket;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.order.R;

/**
 * Row holder for a product in the basket panel, with add and remove buttons. Clicks on either
 * button go to the listener with the clicked view, so it can tell them apart by id.
 */
public class BasketProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ItemClickListener mListener;
    public TextView product_name;
    public TextView product_price;
    public TextView count;

    public View add;
    public View remove;

    public BasketProductViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);

        this.mListener = listener;

        product_name = (TextView) itemView.findViewById(R.id.product_name);
        product_price = (TextView) itemView.findViewById(R.id.product_price);
        count = (TextView) itemView.findViewById(R.id.product_count);

        add = itemView.findViewById(R.id.action_basket_add);
        remove = itemView.findViewById(R.id.action_basket_remove);

        add.setOnClickListener(this);
        remove.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
