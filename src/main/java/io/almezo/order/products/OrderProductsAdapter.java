/*
 * Shows a list of products, each row with its sold count, image, name and price, plus a basket
 * count and remove control when the product is already in the basket. onCreateViewHolder inflates
 * one product layout per row and onBindViewHolder resets every changeable view, since rows are
 * recycled between products. SetItemClickListener must be called before rows are created, as
 * holders get the listener only when constructed.
 */
package io.almezo.order.products;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Basket;
import io.almezo.models.Product;
import io.almezo.order.R;
import io.almezo.order.adapter.ProductViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderProductsAdapter extends RecyclerView.Adapter<ProductViewHolder> {
    private ArrayList<Product> mList;
    private ItemClickListener mItemClickListener;
    private Context mContext;
    /**
     * Keeps one or two decimals and at least one digit before the point, so 12 prints as 12.0 and
     * 9.99 as 9.99.
     */
    private final static DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    public OrderProductsAdapter(Context context, ArrayList<Product> data) {
        mContext = context;
        mList = data;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_product, parent, false);
        ProductViewHolder mHolder = new ProductViewHolder(view, mItemClickListener);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {
        Product product = mList.get(position);
        // Basket quantity for this product; zero or below hides the count and remove controls, so
        // a recycled row does not keep another product's count.
        int count = Basket.getCount(product);

        holder.sellNum.setText("已售 " + product.sellNum);
        if (count > 0) {
            holder.remove.setVisibility(View.VISIBLE);
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText("" + count);
        } else {
            holder.remove.setVisibility(View.GONE);
            holder.count.setVisibility(View.GONE);
        }

        if(product.asset != null){
            Glide.with(mContext).load(product.asset.remoteUrl).into(holder.product_image);
        } else {
            // Loading null still goes through Glide, so a recycled row's previous image is
            // cleared.
            Glide.with(mContext).load((String) null).into(holder.product_image);
        }
        holder.product_name.setText(String.valueOf(product.name));
        // A positive maxPrice marks a range and takes precedence over price, giving for example
        // 12.0 ~ 15.5 and the currency unit; with no positive price the row shows a text label
        // instead and hides the add button.
        if (product.maxPrice > 0) {
            holder.product_price.setText(priceFormat.format(product.price) + " ~ " + priceFormat.format(product.maxPrice) + " 元");
            if (holder.add.getVisibility() != View.VISIBLE) {
                holder.add.setVisibility(View.VISIBLE);
            }
        } else if (product.price > 0) {
            holder.product_price.setText(priceFormat.format(product.price) + " 元");
            if (holder.add.getVisibility() != View.VISIBLE) {
                holder.add.setVisibility(View.VISIBLE);
            }
        } else {
            holder.product_price.setText("店询");
            holder.original_price.setText("");
            if (holder.add.getVisibility() != View.GONE) {
                holder.add.setVisibility(View.GONE);
            }
        }
        // Runs after the price branches, so it decides the original price's visibility and text in
        // every case, including after the no-price branch has blanked it.
        if (product.originPrice > 0) {
            holder.original_price.setVisibility(View.VISIBLE);
            holder.original_price.setText(priceFormat.format(product.originPrice) + " 元");
        } else {
            holder.original_price.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void SetItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }
}
