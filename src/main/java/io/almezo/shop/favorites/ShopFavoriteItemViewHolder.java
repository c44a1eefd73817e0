/*
 * Binds one favorite-shop entry: name, combined balance, percentage, discount rules or spending
 * total, visit and payment badges, and a logo. bind first resets the text color, image and badges
 * to defaults and then applies what the ShopPreferenceNew carries, so a recycled holder does not
 * keep an earlier shop's state. Taps on the click container or the top label go to the
 * ItemClickListener with the adapter position.
 */
package io.almezo.shop.favorites;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Asset;
import io.almezo.models.Category;
import io.almezo.models.Privilege;
import io.almezo.models.ShopPreferenceNew;
import io.almezo.shop.R;
import io.almezo.utils.CategoryUtils;

import java.text.DecimalFormat;

public class ShopFavoriteItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static final String TAG = "ShopFavoriteItemViewHolder";

    private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    public TextView ShopName;

    public TextView DiscountOrAmount;

    public TextView Remain;

    public ImageView ShopImage;

    public View ClickContainer;

    public View ShopItem;

    public View IconVisit, IconPay;

    public View PercentLayout;

    public TextView PercentTv;

    public TextView Top;

    public ItemClickListener mListener;

    public ShopFavoriteItemViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        ShopName = (TextView) itemView.findViewById(R.id.name_text);
        DiscountOrAmount = (TextView) itemView.findViewById(R.id.discount_amount_tv);
        Remain = (TextView) itemView.findViewById(R.id.remain_text);
        ShopImage = (ImageView) itemView.findViewById(R.id.shop_image);

        ClickContainer = itemView.findViewById(R.id.click_container);
        ShopItem = itemView.findViewById(R.id.shop_item);
        IconVisit = itemView.findViewById(R.id.visit_icon);
        IconPay = itemView.findViewById(R.id.pay_icon);

        PercentLayout = itemView.findViewById(R.id.vip_percent_layout);
        PercentTv = (TextView) itemView.findViewById(R.id.vip_percent_tv);

        Top = (TextView) itemView.findViewById(R.id.item_top);

        // Both views share this holder as their listener, so the receiver tells them apart by the
        // View it is passed.
        ClickContainer.setOnClickListener(this);
        Top.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (this.mListener != null)
            mListener.onItemClick(v, getAdapterPosition());
    }

    public void bind(Context context, ShopPreferenceNew spn) {
        // A null entry leaves every view as the previous bind left it.
        if (spn != null) {
            ShopName.setText(spn.shopPreference.shop.name);
            // Both balances are added before formatting: 10 and 2.5 show as "账户余额：12.5元".
            Remain.setText("账户余额：" + priceFormat.format(spn.shopPreference.remain + spn.shopPreference.almezoRemain) + "元");
            // The default image goes in first, so the previous shop's logo is gone even when no
            // logo or category logo is found below.
            ShopImage.setImageResource(R.drawable.img_product_dft);
            // Gray is the base color. Only the discount and spending branches change it, so the
            // no-spending text stays gray.
            DiscountOrAmount.setTextColor(Color.parseColor("#999999"));
            if (spn.percent > 0) {
                PercentTv.setText(priceFormat.format(spn.percent));
                PercentLayout.setVisibility(View.VISIBLE);
            } else {
                PercentLayout.setVisibility(View.GONE);
            }
            // Each privilege becomes one line of minimum price and discount, joined by newlines
            // with none before the first. Rules of 100/10 and 200/30 give two lines.
            if (spn.shopDiscounts.size() > 0) {
                String s = "";
                for (int i = 0; i < spn.shopDiscounts.size(); i++) {
                    Privilege p = spn.shopDiscounts.get(i);
                    if (i == 0) s += "满 " + p.minPrice + " 减" + p.discount;
                    else s += "\n满 " + p.minPrice + " 减" + p.discount;
                }
                DiscountOrAmount.setText(s);
                DiscountOrAmount.setTextColor(Color.parseColor("#3366FF"));
            } else {
                // With no discount rules, a positive spending total is shown in green; zero or
                // less shows the fixed no-spending text.
                if (spn.shopPreference.amount > 0) {
                    DiscountOrAmount.setText("已累计消费：" + priceFormat.format(spn.shopPreference.amount) + " 元");
                    DiscountOrAmount.setTextColor(Color.parseColor("#21AA8E"));
                } else {
                    DiscountOrAmount.setText("无消费");
                }
            }
            // Both badges are hidden first and shown again only when the shop qualifies, which
            // undoes a previous bind on a recycled holder.
            IconVisit.setVisibility(View.GONE);
            IconPay.setVisibility(View.GONE);

            if (spn.shopPreference.shop.isVisit) IconVisit.setVisibility(View.VISIBLE);
            // The payment badge needs a non-empty payment account; null and empty both count as
            // absent.
            if (!TextUtils.isEmpty(spn.shopPreference.shop.alipayAccount))
                IconPay.setVisibility(View.VISIBLE);

            Asset asset = spn.shopPreference.shop.logoAsset;
            if (asset != null && asset.remoteUrl != null) {
                String url = asset.remoteUrl;
                Uri.parse(url);
                Glide.with(context).load(asset.remoteUrl).into(ShopImage);
            } else {
                // No logo: fall back to the default logo of the shop's category
                Category category = DataStore.from(context).GetCategory(spn.shopPreference.shop.CategoryID);
                // A missing category or a logo ID of zero keeps the default image set above.
                if (category != null) {
                    int logoID = CategoryUtils.GetDefaultLogo(category.name);
                    if (logoID != 0) ShopImage.setImageResource(logoID);
                }
            }
        }

    }
}
