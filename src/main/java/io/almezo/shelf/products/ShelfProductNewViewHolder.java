/*
 * Fills a shelf product row from a Product, or shows an empty-slot view when the product is null,
 * switching which of the two child views is visible. For a real product it picks status icons from
 * isTime, state, isPass and isRecommend, chooses between the stock count and a not-selling label,
 * and formats prices with a shared DecimalFormat. Only the product area forwards clicks to the
 * ItemClickListener, with the adapter position.
 */
package io.almezo.shelf.products;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.shelf.R;

import java.text.DecimalFormat;

public class ShelfProductNewViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {

    // The formatter for price.
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    public TextView mProductName;

    public TextView mProductPrice;

    public TextView mProductOriginPrice;

    public TextView mProductNum;

    public TextView mProductState;

    public TextView mNumTv;

    public TextView mPriceTv;

    public ImageView mProductImg;

    public ImageView mProductIconRecommend;

    public ImageView mProductIconSale;

    public ImageView mProductIconSaleNotPass;

    public ImageView mProductIconSaleGray;

    public View mItem;

    public View mNoProductItem;

    public ItemClickListener mListener;

    public ShelfProductNewViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);

        mListener = listener;

        mProductName = (TextView) itemView.findViewById(R.id.shelf_product_name);
        mProductPrice = (TextView) itemView.findViewById(R.id.shelf_product_price);
        mProductOriginPrice = (TextView) itemView.findViewById(R.id.shelf_product_origin_price);
        mProductNum = (TextView) itemView.findViewById(R.id.shelf_product_num);
        mProductState = (TextView) itemView.findViewById(R.id.lable_not_selling);

        mNumTv = (TextView) itemView.findViewById(R.id.shelf_num);
        mPriceTv = (TextView) itemView.findViewById(R.id.shelf_price);

        mProductImg = (ImageView) itemView.findViewById(R.id.shelf_product_img);
        mProductIconRecommend = (ImageView) itemView.findViewById(R.id.product_lable_recommend);
        mProductIconSale = (ImageView) itemView.findViewById(R.id.product_lable_sale);
        mProductIconSaleNotPass = (ImageView) itemView.findViewById(R.id.product_lable_sale_notpass);
        mProductIconSaleGray = (ImageView) itemView.findViewById(R.id.product_lable_sale_gray);

        mItem = itemView.findViewById(R.id.new_shelf_product_item);
        mNoProductItem = itemView.findViewById(R.id.no_product);

        // Set the origin price with the line.
        mProductOriginPrice.setPaintFlags(mProductOriginPrice.getPaintFlags() |
                Paint.STRIKE_THRU_TEXT_FLAG);

        // mNoProductItem gets no listener, so taps on an empty slot are not reported.
        mItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void bind(Context context, Product product) {
        // A recycled holder can arrive in either state, so both branches set the visibility of
        // both views.
        if (product == null) {
            mNoProductItem.setVisibility(View.VISIBLE);
            mItem.setVisibility(View.GONE);
        } else {
            if (mNoProductItem.getVisibility() == View.VISIBLE) {
                mNoProductItem.setVisibility(View.GONE);
            }

            if (mItem.getVisibility() == View.GONE) {
                mItem.setVisibility(View.VISIBLE);
            }

            // All four icons are hidden first so a recycled row never keeps an icon from an
            // earlier product. The checks below then show at most one sale icon, plus the
            // recommend icon.
            mProductIconRecommend.setVisibility(View.GONE);
            mProductIconSale.setVisibility(View.GONE);
            mProductIconSaleGray.setVisibility(View.GONE);
            mProductIconSaleNotPass.setVisibility(View.GONE);

            // For example, isTime true, state true and isPass false show only the not-pass icon.
            // isTime true with state false shows the gray icon whatever isPass is.
            if (product.isTime) {
                if (product.state) {
                    if (product.isPass) {
                        mProductIconSale.setVisibility(View.VISIBLE);
                    } else {
                        mProductIconSaleNotPass.setVisibility(View.VISIBLE);
                    }
                } else {
                    mProductIconSaleGray.setVisibility(View.VISIBLE);
                }
            }

            if (product.isRecommend && product.state) {
                mProductIconRecommend.setVisibility(View.VISIBLE);
            }

            mNumTv.setText("库存：");

            mPriceTv.setText("价格：");
            mNumTv.setVisibility(View.VISIBLE);
            mPriceTv.setVisibility(View.VISIBLE);

            // state decides between the stock count and the not-selling label, and only one of the
            // two is ever visible.
            if (product.state) {
                mProductState.setVisibility(View.GONE);
                mProductNum.setVisibility(View.VISIBLE);
            } else {
                mProductState.setVisibility(View.VISIBLE);
                mProductNum.setVisibility(View.GONE);
            }

            // A non-empty unit is appended after a slash: name "Tea" with unit "box" shows
            // "Tea/box".
            if (!TextUtils.isEmpty(product.unit)) {
                mProductName.setText(product.name + "/" + product.unit);
            } else {
                mProductName.setText(product.name);
            }

            // Clearing before setting a null drawable cancels any Glide load still running for a
            // previous product, which could otherwise fill the image later.
            if (product.asset != null) {
                Glide.with(context)
                        .load(product.asset.remoteUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mProductImg);
            } else {
                Glide.clear(mProductImg);
                mProductImg.setImageDrawable(null);
            }

            // A positive maxPrice shows a range with no unit, so price 12 and maxPrice 15.5 give
            // "12.0~15.5". Otherwise the single price gets the unit suffix.
            if (product.maxPrice > 0) {
                mProductPrice.setText(priceFormat.format(product.price) +
                        "~" + priceFormat.format(product.maxPrice));
            } else {
                mProductPrice.setText(priceFormat.format(product.price) + " 元");
            }
            // 设置原价
            if (product.originPrice > 0) {
                mProductOriginPrice.setVisibility(View.VISIBLE);
                mProductOriginPrice.setText(priceFormat.format(product.originPrice) + " 元");
            } else {
                mProductOriginPrice.setVisibility(View.GONE);
            }

            // 设置商品数量
            if (product.num > 0) {
                // Concatenating with an empty string turns the count into text. A count of zero or
                // less shows a dash.
                mProductNum.setText(product.num + "");
            } else {
                mProductNum.setText("—");
            }
        }
    }

}
