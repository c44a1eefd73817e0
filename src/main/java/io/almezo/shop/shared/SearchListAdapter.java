/*
 * Feeds search-result shops to a RecyclerView, one favourite-style row per shop. On each bind it
 * asks the data store for the signed-in user's preference on the shop to set the favourite badge.
 * It then loads the shop logo from its asset's remote URL, or falls back to a default logo for the
 * shop's category. Clicks on the row and on the favourite and unfavourite views reach the
 * ItemClickListener with the row position, and getShop lets that listener map the position back to
 * a shop.
 */
package io.almezo.shop.shared;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.common.AppState;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Asset;
import io.almezo.models.Category;
import io.almezo.models.Shop;
import io.almezo.models.ShopPreference;
import io.almezo.shop.R;
import io.almezo.utils.CategoryUtils;

import java.util.ArrayList;

public class SearchListAdapter extends RecyclerView.Adapter implements ShopAdapter {

    private final static int TYPE_SHOP = 1;
    private final static int TYPE_FOOTER = 2;

    private ArrayList<Shop> shopData;
    private ItemClickListener mItemClickListener;
    private Activity mActivity;

    public SearchListAdapter(ArrayList<Shop> data, Activity a) {
        shopData = data;
        mActivity = a;
    }

    @Override
    public int getItemCount() {
            return shopData.size();
    }

    /**
     * Holders receive the listener when they are created, so it must be set before the list lays
     * out rows.
     */
    public void SetItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
            return position == shopData.size() ? TYPE_FOOTER : TYPE_SHOP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ret = null;
        // Every view type gets the same row layout and holder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fav_shop, parent, false);
        ret = new SearchShopHolder(v, mItemClickListener);


        return ret;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        SearchShopHolder shopVH;
        switch (viewType) {
            case TYPE_SHOP:
                shopVH = (SearchShopHolder)holder;
                Shop shop = shopData.get(position);
                ShopPreference pref = DataStore.from(mActivity).GetShopPreference(
                    AppState.Username,
                    shop.apiId
                );
                // Any stored preference marks the shop as a favourite. The flag is written on the
                // shared Shop object and is not cleared here.
                if (pref != null) {
                    shop.isFav = true;
                }
                // Exactly one of the two favourite views is visible.
                if(shop.isFav) {
                    shopVH.isFav.setVisibility(View.VISIBLE);
                    shopVH.unFav.setVisibility(View.GONE);
                } else {
                    shopVH.isFav.setVisibility(View.GONE);
                    shopVH.unFav.setVisibility(View.VISIBLE);
                }

                String qm_tv_string = "阡陌商号：";
                // A missing number is shown as empty text, so a reused holder does not keep the
                // previous shop's number.
                if ( shop.almeZoNumber != null) {
                    shopVH.qmNum.setText(shop.almeZoNumber);
                } else {
                    shopVH.qmNum.setText("");
                }

                shopVH.qm_tv.setText(qm_tv_string);
                shopVH.shopName.setText(shop.name);
                // The placeholder is set first so a reused holder never shows another shop's logo;
                // it stays when no logo source is found.
                shopVH.shopImg.setImageResource(R.drawable.img_product_dft);
                Asset asset = DataStore.from(mActivity).GetAsset(shop.LogoID);

                String url = asset != null ? asset.remoteUrl : null;
                if (asset != null && asset.remoteUrl != null) {
                    Uri uri = Uri.parse(url);
                    shopVH.shopImg.setImageURI(uri);
                } else {
                    // Without a remote logo, the category name picks a bundled default logo, and
                    // an id of 0 means there is none.
                    Category c = DataStore.from(mActivity).GetCategory(shop.CategoryID);
                    if (c != null) {
                        int id = CategoryUtils.GetDefaultLogo(c.name);
                        if (id != 0) {
                            shopVH.shopImg.setImageResource(id);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public Shop getShop(int position) {
        return shopData.get(position);
    }

    @Override
    public Category getCategory(int position) {
        // Search rows carry no category.
        return null;
    }

    class SearchShopHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemClickListener mListener;
        private ImageView shopImg;
        private TextView shopName;
        private TextView qmNum;
        private TextView isFav;
        private TextView unFav;
        private View shopItem;
        private TextView qm_tv;

        /**
         * The three clickable views share this handler, and the listener tells them apart by view
         * id.
         */
        public SearchShopHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            mListener = listener;
            shopImg = (ImageView) itemView.findViewById(R.id.shop_image);
            shopName = (TextView) itemView.findViewById(R.id.shop_name_tv);
            qmNum = (TextView) itemView.findViewById(R.id.shop_qmnum);
            isFav = (TextView) itemView.findViewById(R.id.is_fav);
            unFav = (TextView) itemView.findViewById(R.id.un_fav);
            qm_tv = (TextView) itemView.findViewById(R.id.shop_qm_tv);
            shopItem = itemView.findViewById(R.id.shop_item);
            isFav.setOnClickListener(this);
            unFav.setOnClickListener(this);
            shopItem.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getPosition gives the row's position at click time, which ShopClickListener
                // checks against NO_POSITION.
                mListener.onItemClick(v, getPosition());
            }
        }
    }

}
