/*
 * Fills the shop header row with phone, address, logo and cover image for one Shop. Missing values
 * fall back in order. A blank phone gets a placeholder label, a missing logo URL gets a default
 * image chosen by the shop's category name, and a missing cover uses the logo URL and then a
 * bundled placeholder drawable.
 */
package io.almezo.post.shop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.data.DataStore;
import io.almezo.models.Category;
import io.almezo.models.Shop;
import io.almezo.post.R;
import io.almezo.utils.CategoryUtils;

public class PostShopHeadViewHolder extends RecyclerView.ViewHolder {
    public TextView Address;
    public TextView Phone;
    public ImageView ShopLogo;
    public ImageView CoverImage;

    public PostShopHeadViewHolder(View itemView) {
        super(itemView);
        Address = (TextView)itemView.findViewById(R.id.address);
        Phone = (TextView)itemView.findViewById(R.id.phone);
        ShopLogo = (ImageView)itemView.findViewById(R.id.shop_logo);
        CoverImage = (ImageView)itemView.findViewById(R.id.shop_bg);


    }

    public void bind(Context mContext, Shop mShop) {
        // A null shop binds nothing and leaves whatever the views already show.
        if (mShop != null) {
            Phone.setText("电话：" + mShop.telephone);
            Address.setText("地址：" + mShop.fullAddress);

            // The phone text set above is overwritten here when the number is null or only spaces.
            if (mShop.telephone == null || mShop.telephone.trim().equals("")) {
                Phone.setText("电话：" + "暂无");
            }

            String logoUrl = null;
            if (mShop.logoAsset != null) {
                logoUrl = mShop.logoAsset.remoteUrl;
            }

            if (logoUrl != null) {
                Glide.with(mContext)
                        .load(logoUrl)
                        .into(ShopLogo);
            } else {
                // Without a logo URL, the shop's category is looked up in the local DataStore by
                // id, and its name picks a default logo resource.
                Category category = DataStore.from(mContext).GetCategory(mShop.CategoryID);
                int resId = CategoryUtils.GetDefaultLogo(category.name);
                ShopLogo.setImageResource(resId);
            }

            // cover picture
            String coverUrl = null;
            if (mShop.coverAsset != null) {
                coverUrl = mShop.coverAsset.remoteUrl;
            }

            // The cover URL and its logo fallback are both loaded with the "?PictureType=Source"
            // query appended.
            if (coverUrl != null) {
                Glide.with(mContext)
                        .load(coverUrl + "?PictureType=Source")
                        .into(CoverImage);
            } else if (logoUrl != null) {

                Glide.with(mContext)
                        .load(logoUrl + "?PictureType=Source")
                        .into(CoverImage);
            } else {

                CoverImage.setImageResource(R.drawable.shop_bg_placeholder_1);
            }

        }
    }


}
