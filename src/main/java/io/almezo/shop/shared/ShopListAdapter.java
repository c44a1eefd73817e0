/*
 * Shows shops in a RecyclerView with an optional trailing footer that reports whether more items
 * are loading. ShopViewHolder binds the shop rows and shows reorder controls in reordering mode.
 * The footer sits at index shopData.size() and is counted only after setHasFooter(true).
 * setFooterVisible and setNoMoreItems change the footer's state and refresh only that row.
 */
package io.almezo.shop.shared;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Category;
import io.almezo.models.Shop;
import io.almezo.shop.R;

import java.util.ArrayList;

public class ShopListAdapter extends RecyclerView.Adapter implements ShopAdapter {

    private final static int TYPE_SHOP = 1;
    private final static int TYPE_FOOTER = 2;

    private ArrayList<Shop> shopData;
    private ItemClickListener mItemClickListener;
    private boolean mFooterVisible;
    /**
     * Reorder controls follow this flag on the next bind; setting it does not refresh any rows.
     */
    private boolean mIsReordering;
    public boolean mIsNotFirst;
    /**
     * Adds one extra row after the shops for the footer.
     */
    private boolean mHasFooter;
    private boolean mNoMoreItems;
    public boolean mIsConcise;
    private Activity mActivity;

    public ShopListAdapter(ArrayList<Shop> data, Activity a) {
        shopData = data;
        mActivity = a;
    }

    public ShopListAdapter(ArrayList<Shop> data, Activity a, boolean isConcise) {
        shopData = data;
        mActivity = a;
        mIsConcise = isConcise;
    }
    public void setIsReordering(boolean isReordering) {
        mIsReordering = isReordering;
    }

    public void setHasFooter(boolean mHasFooter) {
        this.mHasFooter = mHasFooter;
    }

    @Override
    public int getItemCount() {
        // With 10 shops and a footer, the count is 11 and position 10 is the footer.
        if(mHasFooter) {
            return shopData.size() + 1;
        } else {
            return shopData.size();
        }
    }

    public void SetItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last shop is the footer.
        return position == shopData.size() ? TYPE_FOOTER : TYPE_SHOP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ret = null;
        View v;
        switch(viewType) {
            case TYPE_SHOP:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop, parent, false);
                // Holders keep the listener passed here, so it must be set before rows are
                // created.
                ret = new ShopViewHolder(v, mItemClickListener);
                break;
            case TYPE_FOOTER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_footer, parent, false);
                ret = new ShopFooterViewHolder(v, mItemClickListener);
                break;
        }

        return ret;
    }

    public void setFooterVisible(boolean visible) {
        mFooterVisible = visible;
        // The footer's index is shopData.size(), so only that row is bound again.
        notifyItemChanged(shopData.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        ShopViewHolder shopVH;
        ShopFooterViewHolder footerVH;
        switch (viewType) {
            case TYPE_SHOP:
                shopVH = (ShopViewHolder)holder;
                Shop shop = shopData.get(position);
                // mIsConcise is passed through so Bind can choose the shorter row form.
                shopVH.Bind(shop, mActivity, mIsConcise);
                shopVH.ToTop.setVisibility(mIsReordering ? View.VISIBLE : View.GONE);
                shopVH.Remove.setVisibility(mIsReordering ? View.VISIBLE : View.GONE);
                break;
            case TYPE_FOOTER:
                footerVH = (ShopFooterViewHolder)holder;
                // A hidden footer stays in the count but is set to GONE.
                if(mFooterVisible)
                    footerVH.itemView.setVisibility(View.VISIBLE);
                else
                    footerVH.itemView.setVisibility(View.GONE);

                // When loading is finished, the title shows the done message with no spinner;
                // otherwise it shows the loading message with the spinner.
                if(mNoMoreItems) {
                    footerVH.SectionTitle.setText("全部加载完毕");
                    footerVH.Progress.setVisibility(View.GONE);
                } else {
                    footerVH.SectionTitle.setText("更多加载中");
                    footerVH.Progress.setVisibility(View.VISIBLE);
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
        // This list carries no category per row.
        return null;
    }

    public void setNoMoreItems(boolean noMoreItems) {
        mNoMoreItems = noMoreItems;
        notifyItemChanged(shopData.size());
    }
}
