/*
 * Shows one row of a shop's product shelf with up to three products and reports taps on each
 * product's area to an ItemClickListener. bind hides the slot of each null product and fills each
 * other slot through its own bindProductN method, which sets name, sales count, price text and
 * image. The three bindProductN methods repeat the same steps on different views, so they have to
 * be kept in step by hand.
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

public class ShopDetailShelfViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /**
     * May be null; then taps on the product areas are ignored.
     */
    public ItemClickListener mListener;
    /**
     * Shared price format, e.g. 8 becomes "8.0" and 8.75 stays "8.75".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    public TextView           CommName1;
    public TextView           CommName2;
    public TextView           CommName3;

    public TextView           Price1;
    public TextView           Price2;
    public TextView           Price3;

    public TextView SellNum ;
    public TextView SellNum2;
    public TextView SellNum3;

    public ImageView           CommImage;
    public ImageView           CommImage2;
    public ImageView           CommImage3;
    public View                CommItem1;
    public View                CommItem2;
    public View                CommItem3;

    public ShopDetailShelfViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);

        mListener = listener;

        CommName1 = (TextView) itemView.findViewById(R.id.comm_name);
        CommName2 = (TextView) itemView.findViewById(R.id.comm_name2);
        CommName3 = (TextView) itemView.findViewById(R.id.comm_name3);
        Price1 = (TextView) itemView.findViewById(R.id.comm_price);
        Price2 = (TextView) itemView.findViewById(R.id.comm_price2);
        Price3 = (TextView) itemView.findViewById(R.id.comm_price3);
        CommImage = (ImageView) itemView.findViewById(R.id.comm_image);
        CommImage2 = (ImageView) itemView.findViewById(R.id.comm_image2);
        CommImage3 = (ImageView) itemView.findViewById(R.id.comm_image3);
        CommItem1 = (View) itemView.findViewById(R.id.product1_layout);
        CommItem2 = (View) itemView.findViewById(R.id.product2_layout);
        CommItem3 = (View) itemView.findViewById(R.id.product3_layout);

        SellNum = (TextView) itemView.findViewById(R.id.product_sell_num);
        SellNum2= (TextView) itemView.findViewById(R.id.product_sell_num2);
        SellNum3= (TextView) itemView.findViewById(R.id.product_sell_num3);



        // Only the three product areas are clickable; onClick passes the tapped area, so the
        // receiver must work out the slot from that view.
        CommItem1.setOnClickListener(this);
        CommItem2.setOnClickListener(this);
        CommItem3.setOnClickListener(this);
    }

    /**
     * The position passed on can be NO_POSITION (-1) when the holder is no longer bound to an
     * adapter item.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null)
            mListener.onItemClick(v, getAdapterPosition());
    }

    /**
     * Null slots become INVISIBLE, not GONE, so a short last row keeps its products in their
     * columns.
     */
    public void bind(Context context, Product product1, Product product2, Product product3){
        if(product1==null){
            CommItem1.setVisibility(View.INVISIBLE);
        }else{
            CommItem1.setVisibility(View.VISIBLE);
            bindProduct1(context,product1);
        }

        if(product2==null){
            CommItem2.setVisibility(View.INVISIBLE);
        }else{

            CommItem2.setVisibility(View.VISIBLE);
            bindProduct2(context,product2);
        }

        if(product3==null){
            CommItem3.setVisibility(View.INVISIBLE);
        }else{

            CommItem3.setVisibility(View.VISIBLE);
            bindProduct3(context,product3);
        }
    }

    /**
     * Fills slot one; bind guarantees product is non-null.
     */
    private void bindProduct1(Context context,Product product){
        CommName1.setText(product.name);
        if(product.sellNum>0){
            SellNum.setVisibility(View.VISIBLE);
            SellNum.setText("已售 "+product.sellNum);
        }else{
            SellNum.setVisibility(View.GONE);
        }

        // A price of 0 shows the price-on-request label; a maxPrice of 0 shows one price, e.g.
        // "8.0 元", and any other maxPrice a range, e.g. 8 and 15.5 give "8.0 ~ 15.5 元".
        if(product.price==0){
            Price1.setText("店询");
        }else{
            if(product.maxPrice==0) {
                Price1.setText(priceFormat.format(product.price) + " 元");
            }else{
                Price1.setText(priceFormat.format(product.price)+" ~ "+priceFormat.format(product.maxPrice)+" 元");
            }
        }

        // Setting the default picture first stops a recycled row from showing the previous product
        // while the new image loads.
        CommImage.setImageResource(R.drawable.img_product_dft);
        String url = null;
        Asset asset = product.asset;
        if (asset != null) {
            url = product.asset.remoteUrl;
        }
        // A remote URL is loaded with Glide's default caching; the default drawable, used when the
        // asset or URL is missing, is loaded with every disk-cache strategy.
        if (asset != null && url != null) {
            Glide.with(context).load(url).into(CommImage);
        } else {
            Glide.with(context).load(R.drawable.img_product_dft).diskCacheStrategy(DiskCacheStrategy.ALL).into(CommImage);
        }
    }

    /**
     * Same steps as bindProduct1 for slot two.
     */
    private void bindProduct2(Context context,Product product){
        CommName2.setText(product.name);
        if(product.sellNum>0){
            SellNum2.setVisibility(View.VISIBLE);
            SellNum2.setText("已售 "+product.sellNum);
        }else{
            SellNum2.setVisibility(View.GONE);
        }

        if(product.price==0){
            Price2.setText("店询");
        }else{
            if(product.maxPrice==0) {
                Price2.setText(priceFormat.format(product.price) + " 元");
            }else{
                Price2.setText(priceFormat.format(product.price)+" ~ "+priceFormat.format(product.maxPrice)+" 元");
            }
        }
        CommImage2.setImageResource(R.drawable.img_product_dft);
        String url = null;
        Asset asset = product.asset;
        if (asset != null) {
            url = product.asset.remoteUrl;
        }
        if (asset != null && url != null) {
            Glide.with(context).load(url).into(CommImage2);
        } else {
            Glide.with(context).load(R.drawable.img_product_dft).diskCacheStrategy(DiskCacheStrategy.ALL).into(CommImage2);
        }
    }

    /**
     * Same steps as bindProduct1 for slot three.
     */
    private void bindProduct3(Context context,Product product){
        CommName3.setText(product.name);
        if(product.sellNum>0){
            SellNum3.setVisibility(View.VISIBLE);
            SellNum3.setText("已售 "+product.sellNum);
        }else{

            SellNum3.setVisibility(View.GONE);
        }
        if(product.price==0){
            Price3.setText("店询");
        }else{
            if(product.maxPrice==0) {
                Price3.setText(priceFormat.format(product.price) + " 元");
            }else{
                Price3.setText(priceFormat.format(product.price)+" ~ "+priceFormat.format(product.maxPrice)+" 元");
            }
        }
        CommImage3.setImageResource(R.drawable.img_product_dft);
        String url = null;
        Asset asset = product.asset;
        if (asset != null) {
            url = product.asset.remoteUrl;
        }
        if (asset != null && url != null) {
            Glide.with(context).load(url).into(CommImage3);
        } else {
            Glide.with(context).load(R.drawable.img_product_dft).diskCacheStrategy(DiskCacheStrategy.ALL).into(CommImage3);
        }
    }

}
