/*
 * One holder class serves all three category row layouts. Each layout carries one of three
 * clickable container ids, looked up with null checks so absent ones are skipped. A click forwards
 * the view and the current adapter position to the shared ItemClickListener. bind sets the name
 * and, when the layout has an image, loads or clears the icon.
 */
package io.almezo.shelf.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.models.ProductCategory;
import io.almezo.shelf.R;

public class SelectProductCategoryViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private View mLv1ItemView;
    private View mLv2ItemView;
    private View mLv3ItemView;
    private ImageView mCategoryImage;
    private TextView mCategoryName;

    public ItemClickListener mListener;

    public SelectProductCategoryViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        mLv1ItemView = itemView.findViewById(R.id.category_lv1_item);
        mLv2ItemView = itemView.findViewById(R.id.category_lv2_item);
        mLv3ItemView = itemView.findViewById(R.id.category_lv3_item);

        mCategoryImage = (ImageView) itemView.findViewById(R.id.category_image);
        mCategoryName = (TextView) itemView.findViewById(R.id.category_name);
        // Only the container present in the inflated layout gets the click listener.
        if(mLv1ItemView!=null)
            mLv1ItemView.setOnClickListener(this);
        if(mLv2ItemView!=null)
            mLv2ItemView.setOnClickListener(this);
        if(mLv3ItemView!=null)
            mLv3ItemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The position can be NO_POSITION while a row is being removed, so receivers need to
            // check it.
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void bind(Context context, ProductCategory category) {
        // A null category leaves whatever a recycled view showed before.
        if (category != null) {
            mCategoryName.setText(category.name);
            if (mCategoryImage != null) {
                if (category.iconUrl != null) {
                    Glide.with(context)
                            .load(category.iconUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(mCategoryImage);
                } else {
                    // Cancels any pending load for this recycled view, so an older icon cannot
                    // land later, then blanks the image.
                    Glide.clear(mCategoryImage);
                    mCategoryImage.setImageResource(0);
                }
            }
        }
    }
}
