/*
 * Fills one multi-scan result row from a Sku and reports clicks on the row or on its delete button
 * to the shared ItemClickListener, along with the holder's adapter position. The listener tells
 * the two apart by the clicked View it receives.
 */
package io.almezo.shelf.multiScan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Sku;
import io.almezo.shelf.R;

import java.text.DecimalFormat;

public class MultiScanResultItemViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {

    // The formatter for price.
    private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private ImageView mSkuImage;

    private TextView mNameText;

    private TextView mPriceText;

    private View mDeleteButton;

    private TextView mCategoryText;

    private View mItemView;

    // The listener to handle list events.
    public ItemClickListener mListener;

    public MultiScanResultItemViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);

        mListener = listener;

        mItemView = itemView.findViewById(R.id.sku_item);
        mSkuImage = (ImageView) itemView.findViewById(R.id.sku_image);
        mNameText = (TextView) itemView.findViewById(R.id.sku_name);

        mPriceText = (TextView) itemView.findViewById(R.id.sku_price);
        mCategoryText = (TextView) itemView.findViewById(R.id.sku_category);

        mDeleteButton = itemView.findViewById(R.id.delete_btn);

        mItemView.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is null if the adapter had none set when this holder was created, and
        // clicks are then dropped.
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * A null Sku leaves every view unchanged. Otherwise each view is set in both branches, so a
     * recycled row never keeps text or an image from an earlier Sku.
     */
    public void bind(Context context, Sku sku) {
        if (sku != null) {
            mNameText.setText(sku.name);

            if (sku.category != null) {
                mCategoryText.setText(sku.category.name);
            } else {
                mCategoryText.setText("未分类");
            }

            // Load image.
            if (sku.imageUrls != null && sku.imageUrls.size() > 0) {
                Glide.with(context)
                        .load(sku.imageUrls.get(0))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mSkuImage);
            } else {
                Glide.clear(mSkuImage);
                mSkuImage.setImageResource(android.R.color.transparent);
            }

            // The price is appended unformatted, so 12.5 shows as "12.5 元". A price of zero or
            // less shows fixed text instead.
            if (sku.price > 0) {
                mPriceText.setText(sku.price + " 元");
            } else {
                mPriceText.setText("无");
            }
        }
    }

}
