/*
 * Holds the views of one product row: the image, the name, the current price, the struck-through
 * original price, the count and the sold number. Clicks on the whole row, the add button and the
 * remove button all go to a single ItemClickListener with the row's position. The listener tells
 * the three actions apart by the view it receives.
 */
package io.almezo.order.adapter;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.order.R;

public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ItemClickListener mListener;
    public View shelfItem;
    public ImageView product_image;
    public TextView product_name;
    public TextView product_price;
    public TextView original_price;
    public TextView count;
    public TextView sellNum;

    public View add;
    public View remove;

    public ProductViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);

        this.mListener = listener;

        product_image = (ImageView) itemView.findViewById(R.id.commodity_image);
        product_name = (TextView) itemView.findViewById(R.id.commodity_name_tv);

        product_price = (TextView) itemView.findViewById(R.id.commodity_price_tv);
        original_price = (TextView) itemView.findViewById(R.id.origin_price_tv);
        count = (TextView) itemView.findViewById(R.id.product_count);
        sellNum = (TextView) itemView.findViewById(R.id.commodity_sell_num);

        add = itemView.findViewById(R.id.action_add);
        remove = itemView.findViewById(R.id.action_remove);

        // ORs the strike-through flag into the existing paint flags, so any other flags already
        // set on the original-price text stay set.
        original_price.setPaintFlags(original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        shelfItem = itemView.findViewById(R.id.commodity_item);
        shelfItem.setOnClickListener(this);
        add.setOnClickListener(this);
        remove.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing when no listener was passed to the constructor.
        if (mListener != null) {
            mListener.onItemClick(v, getPosition());
        }
    }
}
