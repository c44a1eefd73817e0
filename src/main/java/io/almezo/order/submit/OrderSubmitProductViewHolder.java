/*
 * Shows one basket product on the submit screen with its name, quantity and unit price. Taps on
 * the decrease and increase controls go to the listener with the adapter position. The quantity
 * comes from the caller and is not changed here.
 */
package io.almezo.order.submit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.order.R;

import java.text.DecimalFormat;

public class OrderSubmitProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public  TextView order_product_name;
    public ImageView order_product_count_cut_down;
    public TextView order_product_count;
    public View order_product_count_cut_up;
    public TextView order_product_price;
    public  ImageView order_product_countnumber;
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private ItemClickListener mListener;

    public OrderSubmitProductViewHolder(View view,ItemClickListener listener) {
        super(view);
        mListener=listener;
        order_product_name = (TextView) view.findViewById(R.id.order_product_name);
        order_product_count_cut_down = (ImageView) view.findViewById(R.id.order_product_count_cut_down);
        order_product_count = (TextView) view.findViewById(R.id.order_product_count);
        order_product_count_cut_up = view.findViewById(R.id.order_product_count_cut_up);
        order_product_price = (TextView) view.findViewById(R.id.order_product_price);
        order_product_count_cut_down.setOnClickListener(this);
        order_product_count_cut_up.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(mListener!=null){
            mListener.onItemClick(v,this.getAdapterPosition());
        }
    }

    /**
     * Has no null check, so product must not be null.
     */
    public void bind(Context ctx, Product product, int count) {
        order_product_name.setText(product.name);
        // Adding "" turns the count into text; an int passed straight to setText would be read as
        // a string resource id.
        order_product_count.setText(""+count);
        // A positive maxPrice is shown instead of price, e.g. maxPrice 20 with price 15 shows
        // "20.0 元"; zero or less falls back to price.
        if (product.maxPrice > 0) {
            order_product_price.setText(priceFormat.format(product.maxPrice) + " 元");
        } else {
            order_product_price.setText(priceFormat.format(product.price) + " 元");

        }
    }
}
