/*
 * Holds one takeout shop row. The constructor finds the child views once and makes the holder the
 * click listener of the item view, and onClick hands the row's adapter position to the
 * ItemClickListener. Bind copies a NewRecommendShop into the views, setting or hiding each view it
 * touches, so a reused row does not keep text or visibility from the shop it showed before.
 */
package io.almezo.takeout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.models.NewRecommendShop;
import io.almezo.models.Privilege;

import java.text.DecimalFormat;

public class TakeOutShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * May be null, and onClick then does nothing.
     */
    private ItemClickListener mItemClickListener;

    private View ShopItem;
    private View PercentView;
    private View DiscountView;
    private View PrivilegeView;

    private ImageView ShopImg;
    private TextView ShopName;
    private  TextView ShopDistance;
    private TextView PercentTV;
    private TextView DiscountTV;
    private  TextView OrderCount;
    private  TextView ShopPV;

    public TakeOutShopViewHolder(View shopView, ItemClickListener itemClickListener) {
        super(shopView);

        /* 给holder实现监听事件 */
        mItemClickListener = itemClickListener;

        /* 获取主视图 */
        ShopItem = shopView.findViewById(R.id.new_recommend_item);

        /* 定义折扣样式 */
        PercentView = shopView.findViewById(R.id.shop_percent_layout);
        DiscountView = shopView.findViewById(R.id.shop_discount_layout);

        /* 定义折扣排版视图 */
        PrivilegeView = shopView.findViewById(R.id.privilege_layout);

        /* 定义用到的图片 */
        ShopImg = (ImageView)shopView.findViewById(R.id.shop_img);

        /* 定义文字 */
        ShopName = (TextView)shopView.findViewById(R.id.shop_name);
        ShopPV = (TextView)shopView.findViewById(R.id.shop_pageview);
        OrderCount = (TextView)shopView.findViewById(R.id.shop_order_count);
        PercentTV = (TextView)shopView.findViewById(R.id.shop_percent);
        DiscountTV = (TextView)shopView.findViewById(R.id.shop_discount);
        ShopDistance = (TextView)shopView.findViewById(R.id.shop_distance);

        /* 给自己添加一个单击事件，根据自定义接口触发ItemClickListener */
        ShopItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
            if (mItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION when the row's data changed
                // before the next layout, so the receiver must check it before indexing.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
    }

    /**
     * A null item leaves the row as it was. Otherwise shop and shopDiscounts are read without null
     * checks, so the item must carry both.
     */
    public void Bind(NewRecommendShop newRecommendShop, Context context) {
        if (newRecommendShop != null) {

            /* 显示店铺名称 */
            ShopName.setText(newRecommendShop.shop.name);

            /* 加载相关图标 */
            if (newRecommendShop.shop.logoAsset != null) {
                /* 如果店铺上传了图片，则默认显示店家上传的图片 */
                Glide.with(context).load(newRecommendShop.shop.logoAsset.remoteUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(ShopImg);
            } else {
                /* 在没有店铺图片的情况下显示灰色LOGO */
                Glide.clear(ShopImg);
                // Clearing first cancels any Glide load still pending from the row's previous
                // shop, which could otherwise finish later and replace the gray logo.
                ShopImg.setImageResource(R.drawable.qm_logo_gray);
            }

            /* 超过1000米时以公里显示距离 */
            if (newRecommendShop.distance > 1000) {
                // Exactly 1000 stays in metres. For 2340, dividing by 1000.0 keeps the fraction,
                // giving 2.34, and "#.#" keeps one decimal, so the text is "2.3km". For 2000 it is
                // "2km", because # drops a trailing zero.
                ShopDistance.setText(new DecimalFormat("#.#").format(newRecommendShop.distance / 1000.0)
                        + "km");
            } else {
                ShopDistance.setText(newRecommendShop.distance + "m");
            }

            /* 显示订单量 */
            OrderCount.setText("订单量：" + newRecommendShop.orderCount);

            /* 拼接折扣信息，按最后一条折扣的类型决定显示样式 */
            if (newRecommendShop.shopDiscounts.size() > 0) {
                PrivilegeView.setVisibility(View.VISIBLE);
                String privilegeText = "";
                boolean IsPercent = false;
                // Example: an entry with percent 8 and total 0, followed by one with minPrice 30
                // and discount 5, yields "成为会员可享受8折/满30减5". IsPercent ends up false, so the
                // discount layout is the one shown.
                for (int i = 0; i < newRecommendShop.shopDiscounts.size(); i++) {
                    Privilege p = newRecommendShop.shopDiscounts.get(i);
                    if (i > 0) {
                        privilegeText += "/";
                    }
                    if (p.percent > 0) {
                        IsPercent = true;
                        if (p.total == 0 && p.percent > 0) {
                            privilegeText += "成为会员可享受" + p.percent + "折";
                        }
                        if (p.total > 0 && p.percent > 0) {
                            privilegeText += "累计消费" + p.total + "元享受" + p.percent + "折";
                        }
                    } else {
                        IsPercent = false;
                        privilegeText += "满" + p.minPrice + "减" + p.discount;
                    }
                }
                // Only one of the two layouts is visible at a time; the other is set to GONE
                // explicitly because the holder may have shown the other style before.
                if (IsPercent) {
                    /* 折扣类优惠，展示折扣信息 */
                    DiscountView.setVisibility(View.GONE);
                    PercentView.setVisibility(View.VISIBLE);
                    PercentTV.setText(privilegeText);
                } else {
                    /* 满减类优惠，展示满减信息 */
                    DiscountView.setVisibility(View.VISIBLE);
                    PercentView.setVisibility(View.GONE);
                    DiscountTV.setText(privilegeText);
                }
            } else {
                // Hiding all three keeps a row that earlier showed discounts from still showing
                // them for a shop that has none.
                PrivilegeView.setVisibility(View.GONE);
                DiscountView.setVisibility(View.GONE);
                PercentView.setVisibility(View.GONE);
            }

            /* 显示人气 */
            ShopPV.setText("人气：" + newRecommendShop.shop.browseCount);
        }
    }
}
