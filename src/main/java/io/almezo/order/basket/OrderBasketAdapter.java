/*
 * Shows basket products as RecyclerView rows with a name, a price, a count and add/remove buttons,
 * reading each product's quantity from the static Basket.getCount. Clicks go through
 * BasketProductViewHolder to the listener set by SetItemClickListener. That method must be called
 * before the holders are created, because each holder receives the listener only when it is built.
 */
package io.almezo.order.basket;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Basket;
import io.almezo.models.Product;
import io.almezo.order.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderBasketAdapter extends RecyclerView.Adapter<BasketProductViewHolder> {

    /**
     * Prints one or two decimals, e.g. 12.5 as "12.5" and 3 as "3.0".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private ArrayList<Product> mList;
    private Context mContext;
    private ItemClickListener mItemClickListener;

    public OrderBasketAdapter(Context context, ArrayList<Product> products) {
        this.mContext = context;
        this.mList = products;
    }

    @Override
    public BasketProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_basket_product, parent, false);
        BasketProductViewHolder mHolder = new BasketProductViewHolder(view, mItemClickListener);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(BasketProductViewHolder holder, int position) {
        Product product = mList.get(position);

        int count = Basket.getCount(product);

        // Products with isTime hide the add button, but the count and price steps below can change
        // the visibility again.
        if (product.isTime) {
            holder.remove.setVisibility(View.VISIBLE);
            holder.add.setVisibility(View.INVISIBLE);
        } else {
            holder.remove.setVisibility(View.VISIBLE);
            holder.add.setVisibility(View.VISIBLE);
        }
        // With a count of 0, the remove button and the count are hidden. So an isTime product with
        // count 0 and maxPrice 0 ends with remove, add and count all hidden. Any positive count
        // shows both remove and the count.
        if (count > 0) {
            holder.remove.setVisibility(View.VISIBLE);
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText("" + count);
        } else {
            holder.count.setText("0");
            holder.remove.setVisibility(View.INVISIBLE);
            holder.count.setVisibility(View.INVISIBLE);
        }
        holder.product_name.setText(String.valueOf(product.name));
        // A positive maxPrice takes priority over price and also shows add, even for isTime
        // products. For example, maxPrice 18 and price 12 print "18.0 元".
        if (product.maxPrice > 0) {
            holder.product_price.setText(priceFormat.format(product.maxPrice) + " 元");
            holder.add.setVisibility(View.VISIBLE);
        } else if (product.price > 0) {
            holder.product_price.setText(priceFormat.format(product.price) + " 元");
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void SetItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }
}
