/*
 * Binds a list of Product objects to RecyclerView rows. Each row shows an image loaded through
 * Glide, a name and a price line. The adapter reads the public commodities list it was given, so a
 * caller that changes that list must notify the adapter itself. The click listener is handed to
 * each holder when the holder is created. Clicks on a row's item view go to that listener with the
 * row's position.
 */
package io.almezo.shop.products;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.shop.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ShopProductsAdapter extends RecyclerView.Adapter<ShopProductsAdapter.CommViewHolder> {

    /**
     * Held by reference, not copied; its size and order decide the rows.
     */
    public ArrayList<Product> commodities;
    private Context context;
    /**
     * Prints at least one integer digit and one or two decimals: 3 becomes "3.0", 12.5 stays
     * "12.5", and 7.456 becomes "7.46".
     */
    private DecimalFormat df = new DecimalFormat("##0.0#");
    public ItemClickListener mItemClickListener;


    public ShopProductsAdapter(ArrayList<Product> data, Context context) {
        this.commodities = data;
        this.context = context;
    }

    @Override
    public CommViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.item_show_commodity, parent, false);
        // The holder keeps the listener current at this moment, so a listener set later never
        // reaches rows that already exist.
        CommViewHolder mHolder = new CommViewHolder(view,mItemClickListener);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(CommViewHolder holder, int position) {
        Product product = commodities.get(position);
        if (product.asset != null) {
            Glide.with(context)
                    .load(product.asset.remoteUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.commodity_image);
        } else {
            // Holders are recycled, so a Glide load started for an earlier product is cancelled
            // before the image is emptied; otherwise it could still land in this row.
            Glide.clear(holder.commodity_image);
            holder.commodity_image.setImageDrawable(null);
        }
        holder.commodity_name.setText(String.valueOf(product.name));
        // A positive maxPrice shows a range such as "9.9 ~ 19.9" and hides the original price.
        // Otherwise a positive originPrice is shown struck through beside the price, and otherwise
        // only the price appears. Every branch sets original_price visibility because a recycled
        // row keeps its last state.
        if (product.maxPrice > 0) {
            holder.original_price.setVisibility(View.GONE);
            holder.commodity_price.setText(df.format(product.price) + " ~ " + df.format(product.maxPrice) + " 元");
        } else if (product.originPrice > 0) {
            holder.commodity_price.setText(df.format(product.price) + " 元");
            holder.original_price.setVisibility(View.VISIBLE);
            holder.original_price.setText(df.format(product.originPrice) + " 元");
        } else {
            holder.commodity_price.setText(df.format(product.price) + " 元");
            holder.original_price.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return commodities.size();
    }


    public void SetItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    class CommViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView commodity_image;
        private TextView commodity_name;
        private TextView commodity_price;
        private TextView original_price;
        public View shelfItem;
        public ItemClickListener mListener;

        public CommViewHolder(View itemView,ItemClickListener listener) {
            super(itemView);
            mListener = listener;
            commodity_image = (ImageView) itemView.findViewById(R.id.commodity_image);
            commodity_name = (TextView) itemView.findViewById(R.id.commodity_name_tv);
            commodity_price = (TextView) itemView.findViewById(R.id.commodity_price_tv);
            original_price = (TextView) itemView.findViewById(R.id.origin_price_tv);
            // ORs in the strike-through flag so the view's other paint flags are kept.
            original_price.setPaintFlags(original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            shelfItem = itemView.findViewById(R.id.commodity_item);
            shelfItem.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The listener may be null when rows are created before one is set; clicks are then
            // ignored.
            if(mListener!=null)
                mListener.onItemClick(v,this.getPosition());
        }
    }

}
