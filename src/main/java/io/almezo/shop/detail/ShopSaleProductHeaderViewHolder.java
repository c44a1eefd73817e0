/*
 * Shows one section-header row of a shop's sale product list and picks its header image from the
 * section title. Clicks go to the shared ItemClickListener along with the row's adapter position.
 */
package io.almezo.shop.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.shop.R;

import java.text.DecimalFormat;

public class ShopSaleProductHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    public TextView mHeaderTitle;
    public ItemClickListener mListener;
    public ImageView mHeaderImg;

    public ShopSaleProductHeaderViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        mHeaderImg = (ImageView) itemView.findViewById(R.id.header_img);
    }

    @Override
    public void onClick(View v) {
        // Passes the click on with the holder's current adapter position; a null listener makes
        // clicks do nothing.
        if (mListener != null) mListener.onItemClick(v, getAdapterPosition());
    }

    /**
     * The title is compared against two exact literal strings, each mapped to its own drawable.
     * Any other title leaves whatever image the view already showed.
     */
    public void bind(Context context, String title) {
        if (title.equals("团购")) {
            mHeaderImg.setImageResource(R.drawable.ic_group_buy);
        }
        if (title.equals("推荐")) {
            mHeaderImg.setImageResource(R.drawable.ic_recommend);
        }
    }
}
