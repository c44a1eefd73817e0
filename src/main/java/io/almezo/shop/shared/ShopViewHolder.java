package io.almezo.shop.shared;

import android.app.Activity;
import android.view.View;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Shop;
import io.almezo.search.viewholders.SearchRecommendShopViewHolder;
import io.almezo.shop.R;

/**
 * Row of a shop list (layout item_shop). The shop row itself is SearchRecommendShopViewHolder's;
 * this adds the top and remove buttons a favourites list shows while reordering. Every tap goes to
 * the listener with the adapter position, told apart by the view's id.
 */
public class ShopViewHolder extends SearchRecommendShopViewHolder {

    public View ToTop;
    public View Remove;

    public ShopViewHolder(View itemView, ItemClickListener listener) {
        super(itemView, listener);

        ToTop = itemView.findViewById(R.id.shop_toTop);
        Remove = itemView.findViewById(R.id.shop_fav_remove_layout);

        ToTop.setOnClickListener(this);
        Remove.setOnClickListener(this);
    }

    public void Bind(Shop shop, Activity activity) {
        Bind(shop, activity, false);
    }
}
