/*
 * RecyclerView adapter for a shop's on-sale product rows, each inflated from
 * item_shelf_sellingproducts. onCreateViewHolder inflates a row, and MyViewHolder looks up the
 * row's image, text fields and shelf control buttons once so that later binds reuse those
 * references. onBindViewHolder attaches click listeners each time a row is bound; tapping the
 * shelf control icon makes the row's action panel visible.
 */
package io.almezo.manage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShelfSellingAdapter extends RecyclerView.Adapter<ShelfSellingAdapter.MyViewHolder> {

    private Context context;


    /**
     * The context is kept only to obtain a LayoutInflater for new rows.
     */
    public ShelfSellingAdapter(Context context){
        this.context = context;
    }

    @Override
    public ShelfSellingAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with the RecyclerView as parent but attachToRoot false, so layout params come
        // from the parent while RecyclerView attaches the view itself.
        ShelfSellingAdapter.MyViewHolder holder = new ShelfSellingAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shelf_sellingproducts,viewGroup,false));

        return holder;
    }

    @Override
    public void onBindViewHolder(final ShelfSellingAdapter.MyViewHolder holder, int position) {


        // Listeners are set again on every bind, replacing those from the holder's previous
        // position, since a view keeps only one click listener.
        holder.shelf_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This listener only shows the panel; it does not hide it.
                holder.shelf_control_details.setVisibility(View.VISIBLE);


            }
        });

        holder.shelf_control_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.shelf_control_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.shelf_control_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.shelf_control_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });




    }

    @Override
    public int getItemCount() {
        return 0;
    }


    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    class MyViewHolder extends  RecyclerView.ViewHolder{

        private ImageView shop_image,shelf_control;
        private TextView shop_name,product_category_detail,product_price_number,product_inventory_number;
        private LinearLayout shelf_control_details,shelf_control_edit,shelf_control_offline,shelf_control_delete,shelf_control_share;

        /**
         * All findViewById lookups happen here, once per inflated row, rather than on each bind.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            shop_image    =    (ImageView)    itemView.findViewById(R.id.shop_image);
            shop_name    =    (TextView)    itemView.findViewById(R.id.shop_name_tv);
            product_price_number    =    (TextView)    itemView.findViewById(R.id.product_price_number_tv);
            product_inventory_number    =    (TextView)     itemView.findViewById(R.id.product_inventory_number_tv);
            product_category_detail    =    (TextView)    itemView.findViewById(R.id.product_category_detail_tv);
            shelf_control = (ImageView) itemView.findViewById(R.id.shelf_control);
            shelf_control_details = (LinearLayout) itemView.findViewById(R.id.shelf_control_details);
            shelf_control_edit = (LinearLayout) itemView.findViewById(R.id.shelf_control_edit);
            shelf_control_offline = (LinearLayout) itemView.findViewById(R.id.shelf_control_offline);
            shelf_control_delete = (LinearLayout) itemView.findViewById(R.id.shelf_control_delete);
            shelf_control_share = (LinearLayout) itemView.findViewById(R.id.shelf_control_share);

        }
    }


}
