/*
 * Holds one row of SKU search results: the constructor looks up the name, image and category views
 * once and sends taps on the row's item view to the listener, while bind refills those views from
 * a Sku each time the row is reused.
 */
package io.almezo.shelf.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Sku;
import io.almezo.shelf.R;

public class SkuSearchItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private View mItemView;
    private ItemClickListener mListener;
    private TextView mNameText;
    private ImageView mImage;
    private TextView mCategoryText;
    private Context mContext;

    public SkuSearchItemViewHolder(Context context, View itemView, ItemClickListener listener) {
        super(itemView);
        this.mListener = listener;
        this.mContext = context;

        mItemView = (View) itemView.findViewById(R.id.sku_item);
        mNameText = (TextView)itemView.findViewById(R.id.sku_name);
        mImage = (ImageView)itemView.findViewById(R.id.sku_image);
        mCategoryText = (TextView)itemView.findViewById(R.id.sku_category);

        // Only the sku_item view gets this handler, so taps elsewhere in the row are not reported.
        mItemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The adapter position is passed so the listener can look up the tapped Sku in its own
            // data.
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void bind(Sku sku) {
        mNameText.setText(sku.name);

        // Only the first URL is shown; with no URLs, clear cancels any Glide load still pending
        // from the row's earlier item, so it cannot land after the transparent placeholder is set.
        if (sku.imageUrls!=null && sku.imageUrls.size()>0) {
            String url = sku.imageUrls.get(0);
            Glide.with(mContext).load(url).into(mImage);
        } else {
            Glide.clear(mImage);
            mImage.setImageResource(android.R.color.transparent);
        }

        // A null category clears the text view so a recycled row does not keep the previous
        // item's category.
        if (sku.category!=null) {
            mCategoryText.setText(sku.category.name);
        } else {
            mCategoryText.setText("");
        }
    }
}
