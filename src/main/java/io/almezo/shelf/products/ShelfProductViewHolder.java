/*
 * Fills a row from a Product with its image, name, price, category and shelf, plus a control panel
 * that the control button opens and closes. Clicks on the product area and on the edit, online,
 * offline, delete and share buttons all go to the ItemClickListener with the adapter position. The
 * control button toggles the panel locally instead. Whether the online or offline button is
 * offered is fixed per holder by the selling flag passed at construction.
 */
package io.almezo.shelf.products;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.shelf.R;

import java.text.DecimalFormat;

public class ShelfProductViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {

    // The formatter for price.
    private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private ImageView mProductImage;

    private TextView mNameText;

    private TextView mPriceText;

    private TextView mOriginPriceText;

    private TextView mGroupText;

    private TextView mGroupLabel;

    private TextView mCategoryText;

    private View mControlButton;

    private View mEditButton;

    private View mOnlineButton;

    private View mOfflineButton;

    private View mShareButton;

    private View mDeleteButton;

    private View mControlsView;

    // The image for controls menu button.
    private ImageView mControlImage;

    // The listener to handle list events.
    public ItemClickListener mListener;

    private View mProductView;

    // 控制按钮显示与隐藏
    public boolean isVisible = false;

    // 是否是已上架的商品
    private boolean mIsSelling = false;

    /**
     * isSelling is stored once and never changed, so a holder serves only selling or only
     * non-selling lists.
     */
    public ShelfProductViewHolder(View itemView, boolean isSelling, ItemClickListener listener) {
        super(itemView);

        mListener = listener;

        mIsSelling = isSelling;

        mProductView = itemView.findViewById(R.id.product_view);
        mProductImage = (ImageView) itemView.findViewById(R.id.product_image);
        mNameText = (TextView) itemView.findViewById(R.id.name_text);

        mPriceText = (TextView) itemView.findViewById(R.id.price_text);
        mOriginPriceText = (TextView) itemView.findViewById(R.id.origin_price_text);

        mGroupText = (TextView) itemView.findViewById(R.id.group_text);
        mCategoryText = (TextView) itemView.findViewById(R.id.category_text);
        mGroupLabel = (TextView) itemView.findViewById(R.id.group_label);

        mControlButton = itemView.findViewById(R.id.control_btn);
        mControlImage = (ImageView) itemView.findViewById(R.id.control_image);

        mControlsView = itemView.findViewById(R.id.controls_view);

        mEditButton = itemView.findViewById(R.id.shelf_control_edit);

        mOnlineButton = itemView.findViewById(R.id.shelf_control_online);

        mOfflineButton = itemView.findViewById(R.id.shelf_control_offline);

        mDeleteButton = itemView.findViewById(R.id.shelf_control_delete);

        mShareButton = itemView.findViewById(R.id.shelf_control_share);

        mProductView.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
        mOfflineButton.setOnClickListener(this);
        mOnlineButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);


        // The toggle is handled here rather than in onClick, so opening or closing the panel is
        // never reported to the listener.
        mControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the panel closed (isVisible false), a tap swaps in the hide icon, shows the
                // panel and sets isVisible to true. The next tap undoes all three.
                if (isVisible) {
                    mControlImage.setBackgroundResource(R.drawable.qm_shelf_product_control);
                    mControlsView.setVisibility(View.GONE);
                } else {
                    mControlImage.setBackgroundResource(R.drawable.qm_shelf_product_control_hide);
                    mControlsView.setVisibility(View.VISIBLE);
                }

                isVisible = !isVisible;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Six views share this handler, and the receiver tells them apart by the View argument. A
        // null listener drops the click.
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * A null product changes nothing. Otherwise every view is reset here, including the control
     * panel, so a recycled row starts closed whatever state it was left in.
     */
    public void bind(Context context, Product product) {
        if (product != null) {
            if (product.asset != null) {
                Glide.with(context)
                        .load(product.asset.remoteUrl)
                        .into(mProductImage);
            } else {
                Glide.clear(mProductImage);
                mProductImage.setImageDrawable(null);
            }

            mNameText.setText(product.name);
            mPriceText.setText(priceFormat.format(product.price) + " 元");

            if (product.productCategory != null) {
                mCategoryText.setText(product.productCategory.name);
            } else {
                mCategoryText.setText("未分类");
            }

            // The price set above is replaced when maxPrice is positive: price 12 and maxPrice
            // 15.5 give "12.0 ~ 15.5 元", and the original price is blanked. A positive originPrice
            // is shown, struck through, only when there is no range.
            if (product.maxPrice > 0) {
                mPriceText.setText(priceFormat.format(product.price) + " ~ " +
                        priceFormat.format(product.maxPrice) + " 元");
                mOriginPriceText.setText("");
            } else if (product.originPrice > 0) {
                mOriginPriceText.setText(priceFormat.format(product.originPrice) + " 元");

                mOriginPriceText.setPaintFlags(mOriginPriceText.getPaintFlags() |
                        Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mOriginPriceText.setText("");
            }

            // Without a shelf, the group label and the text are both hidden, so the fallback text
            // set here is not displayed.
            if (product.shelf != null) {
                mGroupText.setText(product.shelf.name);

                mGroupLabel.setVisibility(View.VISIBLE);
                mGroupText.setVisibility(View.VISIBLE);
            } else {
                mGroupText.setText("未分组");

                mGroupLabel.setVisibility(View.GONE);
                mGroupText.setVisibility(View.GONE);
            }

            // Only the action opposite to the current state is offered: selling rows show offline,
            // all others show online.
            if (mIsSelling) {
                mOnlineButton.setVisibility(View.GONE);
                mOfflineButton.setVisibility(View.VISIBLE);
            } else {
                mOnlineButton.setVisibility(View.VISIBLE);
                mOfflineButton.setVisibility(View.GONE);
            }

            mControlsView.setVisibility(View.GONE);
            mControlImage.setBackgroundResource(R.drawable.qm_shelf_product_control);

            isVisible = false;
        }
    }

}
