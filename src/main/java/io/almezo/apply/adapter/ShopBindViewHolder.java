/*
 * Holds the views of one shop row and fills them from a Shop. The constructor looks up the name,
 * image, address and distance views and makes the row container clickable. Bind writes the shop's
 * text into those views. Taps are passed to the listener together with the holder's position.
 */
package io.almezo.apply.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.apply.R;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Shop;

public  class ShopBindViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final String TAG = ShopBindViewHolder.class.getSimpleName();

    public TextView ShopName;
    public TextView ShopDescription;
    public ImageView ShopImage;
    public ImageView IsFav;
    public View ShopItem;
    public TextView ShopDistance;
    public TextView ShopAddress;
    public ImageView loc;

    public ItemClickListener mListener;

    public ShopBindViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);

        // The listener may be null, in which case onClick ignores the tap.
        mListener = listener;

        ShopName = (TextView) itemView.findViewById(R.id.shop_name_tv);
        ShopImage = (ImageView) itemView.findViewById(R.id.shop_image);
        ShopItem = itemView.findViewById(R.id.shop_item);
        ShopAddress = (TextView) itemView.findViewById(R.id.shop_address);
        ShopDistance = (TextView) itemView.findViewById(R.id.shop_distance);
        ShopItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(mListener!= null ){
            // Passes the clicked view and the holder's current position, so the adapter can look
            // up the shop at that index.
            mListener.onItemClick(v, getPosition());
        }
    }



    /**
     * The distance is shown as the raw value with an m suffix, for example 250 becomes 250m.
     */
    public void Bind(Shop shop, Activity activity){
        ShopName.setText(shop.name);
        ShopAddress.setText(shop.fullAddress);
        // distance
        ShopDistance.setText(shop.distance+"m");
    }
}
