package io.almezo.apply.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.apply.R;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Shop;

import java.util.ArrayList;

public class ShopBindListAdapter extends RecyclerView.Adapter {
    private ArrayList<Shop> shopData;
    private Activity mActivity;


    public ShopBindListAdapter(ArrayList<Shop> list, Activity context) {
        shopData = list;
        mActivity = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bind_shop, parent, false);

        ShopBindViewHolder vh = new ShopBindViewHolder(v, mItemClickListener);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        ShopBindViewHolder shopVH = (ShopBindViewHolder) holder;
        Shop shop = shopData.get(position);
        shopVH.Bind(shop, mActivity);
    }

    public Shop getShop(int position) {
        return shopData.get(position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return shopData.size();
    }



    private ItemClickListener mItemClickListener;

    public void SetItemClickListener(ItemClickListener itemClickListener){
        mItemClickListener=itemClickListener;
    }
}
