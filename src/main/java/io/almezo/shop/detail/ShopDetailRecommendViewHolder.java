/*
 * Shows up to three recommended products side by side in one list row and reports taps on each
 * product's area to an ItemClickListener. bind takes three products, any of which may be null,
 * hides the slot of each null one and fills each other slot with name, sales count, price text and
 * image. The three private bindProductN methods do the same steps for their own slot's views, so a
 * change in one usually needs to be made in all three.
 */
package io.almezo.shop.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Asset;
import io.almezo.models.Product;
import io.almezo.shop.R;

import java.text.DecimalFormat;

public class ShopDetailRecommendViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /**
     * May be null; then taps are ignored.
     */
    public ItemClickListener mListener;

    public TextView CommName1;
    public TextView CommName2;
    public TextView CommName3;

    public TextView SellNum;
    public TextView SellNum2;
    public TextView SellNum3;

    public ImageView CommImage;
    public ImageView CommImage2;
    public ImageView CommImage3;

    public TextView Price1;
    public TextView Price2;
    public TextView Price3;

    public View      CommItem1;
    public View      CommItem2;
    public View      CommItem3;

    /**
     * Money format with one or two decimals, e.g. 12 becomes "12.0" and 12.5 stays "12.5".
     */
    private final static DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    /**
     * Only the three product areas get click handlers; names, prices and images inside them pass
     * taps up to their area.
     */
    public ShopDetailRecommendViewHolder(View itemView, ItemClickListener listener) {

        super(itemView);

        mListener = listener;

        CommName1 = (TextView) itemView.findViewById(R.id.recommend_name);
        CommName2 = (TextView) itemView.findViewById(R.id.recommend_name2);
        CommName3 = (TextView) itemView.findViewById(R.id.recommend_name3);
        Price1 = (TextView) itemView.findViewById(R.id.recommend_price);
        Price2 = (TextView) itemView.findViewById(R.id.recommend_price2);
        Price3 = (TextView) itemView.findViewById(R.id.recommend_price3);
        CommImage = (ImageView) itemView.findViewById(R.id.recommend_image);
        CommImage2 = (ImageView) itemView.findViewById(R.id.recommend_image2);
        CommImage3 = (ImageView) itemView.findViewById(R.id.recommend_image3);
        CommItem1 = (View) itemView.findViewById(R.id.recommend_product1_layout);
        CommItem2 = (View) itemView.findViewById(R.id.recommend_product2_layout);
        CommItem3 = (View) itemView.findViewById(R.id.recommend_product3_layout);

        SellNum = (TextView) itemView.findViewById(R.id.product_sell_num);
        SellNum2 = (TextView) itemView.findViewById(R.id.product_sell_num2);
        SellNum3 = (TextView) itemView.findViewById(R.id.product_sell_num3);

        CommItem1.setOnClickListener(this);
        CommItem2.setOnClickListener(this);
        CommItem3.setOnClickListener(this);
    }

    /**
     * The receiver gets the tapped product area and the row position, so it must map the view to a
     * slot itself; the position can be NO_POSITION (-1) after the holder is removed.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null)
            mListener.onItemClick(v, getAdapterPosition());
    }

    /**
     * INVISIBLE rather than GONE keeps an empty slot's space, so the products that are shown stay
     * in their columns.
     */
    public void bind(Context context, Product product1, Product product2, Product product3) {
        if (product1 == null) {
            CommItem1.setVisibility(View.INVISIBLE);
        } else {
            CommItem1.setVisibility(View.VISIBLE);
            bindProduct1(context, product1);
        }

        if (product2 == null) {
            CommItem2.setVisibility(View.INVISIBLE);
        } else {
            CommItem2.setVisibility(View.VISIBLE);
            bindProduct2(context, product2);
        }

        if (product3 == null) {
            CommItem3.setVisibility(View.INVISIBLE);
        } else {
            CommItem3.setVisibility(View.VISIBLE);
            bindProduct3(context, product3);
        }
    }

    /**
     * Fills slot one; product must not be null, which bind ensures.
     */
    private void bindProduct1(Context context, Product product) {
        CommName1.setText(product.name);
        if (product.sellNum > 0) {
            SellNum.setVisibility(View.VISIBLE);
            SellNum.setText("已售 " + product.sellNum);
        } else {
            SellNum.setVisibility(View.GONE);
        }
        // A price of 0 shows the price-on-request label; otherwise a maxPrice of 0 means one
        // price, e.g. "12.5 元", and any other maxPrice gives a range, e.g. price 12.5 and maxPrice
        // 30 give "12.5 ~ 30.0 元".
        if (product.price == 0) {
            Price1.setText("店询");
        } else {
            if (product.maxPrice == 0) {
                Price1.setText(priceFormat.format(product.price) + " 元");
            } else {
                Price1.setText(priceFormat.format(product.price) + " ~ " + priceFormat.format(product.maxPrice) + " 元");
            }
        }

        // The default picture is set first so a recycled view never shows the previous product's
        // image while Glide loads.
        CommImage.setImageResource(R.drawable.img_product_dft);
        String url = null;
        Asset asset = product.asset;
        if (asset != null) {
            url = product.asset.remoteUrl;
        }
        // Remote images are cached on disk with every strategy; without an asset or URL the
        // default drawable is loaded through Glide.
        if (asset != null && url != null) {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(CommImage);
        } else {
            Glide.with(context).load(R.drawable.img_product_dft).into(CommImage);
        }
    }

    /**
     * Same steps as bindProduct1 for slot two's views.
     */
    private void bindProduct2(Context context, Product product) {
        CommName2.setText(product.name);
        if (product.sellNum > 0) {
            SellNum2.setVisibility(View.VISIBLE);
            SellNum2.setText("已售 " + product.sellNum);
        } else {
            SellNum2.setVisibility(View.GONE);
        }

        if (product.price == 0) {
            Price2.setText("店询");
        } else {
            if (product.maxPrice == 0) {
                Price2.setText(priceFormat.format(product.price) + " 元");
            } else {
                Price2.setText(priceFormat.format(product.price) + " ~ " + priceFormat.format(product.maxPrice) + " 元");
            }
        }
        CommImage2.setImageResource(R.drawable.img_product_dft);
        String url = null;
        Asset asset = product.asset;
        if (asset != null) {
            url = product.asset.remoteUrl;
        }
        // Like slot one, the remote URL is loaded with full disk caching.
        if (asset != null && url != null) {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(CommImage2);
        } else {
            Glide.with(context).load(R.drawable.img_product_dft).into(CommImage2);
        }
    }

    /**
     * Same steps for slot three's views.
     */
    private void bindProduct3(Context context, Product product) {
        CommName3.setText(product.name);
        if (product.sellNum > 0) {
            SellNum3.setVisibility(View.VISIBLE);
            SellNum3.setText("已售 " + product.sellNum);
        } else {
            SellNum3.setVisibility(View.GONE);
        }
        if (product.price == 0) {
            Price3.setText("店询");
        } else {
            if (product.maxPrice == 0) {
                Price3.setText(priceFormat.format(product.price) + " 元");
            } else {
                Price3.setText(priceFormat.format(product.price) + " ~ " + priceFormat.format(product.maxPrice) + " 元");
            }
        }
        CommImage3.setImageResource(R.drawable.img_product_dft);
        String url = null;
        Asset asset = product.asset;
        if (asset != null) {
            url = product.asset.remoteUrl;
        }
        // Here the remote URL is loaded with Glide's default caching, and the full disk-cache
        // strategy is set only on the default drawable.
        if (asset != null && url != null) {
            Glide.with(context).load(url).into(CommImage3);
        } else {
            Glide.with(context).load(R.drawable.img_product_dft).diskCacheStrategy(DiskCacheStrategy.ALL).into(CommImage3);
        }
    }

}
