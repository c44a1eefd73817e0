/*
 * Fills each row of item_new_discovery_shop from one NewRecommendShop: the logo through Glide, the
 * name, the distance, the order count, the browse count and a joined summary of the shop's
 * discounts. The adapter keeps the list object the caller passes in, so changes the caller makes
 * show up only after a notify call. Each view holder copies the click listener when it is created,
 * so setItemClickListener must be called before the first holders are built; later calls do not
 * reach existing holders. Clicks on a row's new_recommend_item view are sent to that listener with
 * the holder's adapter position.
 */
package io.almezo.discovery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.models.NewRecommendShop;
import io.almezo.models.Privilege;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DiscoverRecommendAdapter extends RecyclerView.Adapter<DiscoverRecommendAdapter.MyViewHolder>{
    private Context context;
    private ArrayList<NewRecommendShop> mList;
    private ItemClickListener mItemClickListener;
    private SimpleDateFormat sdf ;


    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        public ItemClickListener mListener;
        private View ShopItem;
        private ImageView ShopImg;
        private TextView ShopName;
        private TextView ShopPV;
        private TextView OrderCount;
        private TextView ShopDistance;
        private View PrivilegeView;
        private View PercentView;
        private TextView PercentTV;
        private View DiscountView;
        private TextView DiscountTV;

        /**
         * The listener is fixed for the life of this holder; it may be null, in which case clicks
         * are ignored.
         */
        public MyViewHolder(View itemView,ItemClickListener listener) {
            super(itemView);
            mListener = listener;

            ShopItem = itemView.findViewById(R.id.new_recommend_item);
            PercentView = itemView.findViewById(R.id.shop_percent_layout);
            DiscountView = itemView.findViewById(R.id.shop_discount_layout);
            PrivilegeView = itemView.findViewById(R.id.privilege_layout);
            ShopImg = (ImageView)itemView.findViewById(R.id.shop_img);
            ShopName = (TextView)itemView.findViewById(R.id.shop_name);
            ShopPV = (TextView)itemView.findViewById(R.id.shop_pageview);
            OrderCount = (TextView)itemView.findViewById(R.id.shop_order_count);
            PercentTV = (TextView)itemView.findViewById(R.id.shop_percent);
            DiscountTV = (TextView)itemView.findViewById(R.id.shop_discount);
            ShopDistance = (TextView)itemView.findViewById(R.id.shop_distance);
            ShopItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION, which the receiving listener
                // has to check.
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }


    public DiscoverRecommendAdapter(Context context, ArrayList<NewRecommendShop> list) {
        this.context = context;
        mList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_discovery_shop, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view,mItemClickListener);
        return myViewHolder;
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NewRecommendShop newRecommendShop = mList.get(position);
        // A null entry is not bound, so the recycled row keeps whatever the previous item showed.
        if(newRecommendShop!=null) {
            holder.ShopName.setText(newRecommendShop.shop.name);
            // Without a logo, Glide.clear cancels any load still pending from the row's previous
            // shop, so it cannot overwrite the placeholder.
            if(newRecommendShop.shop.logoAsset!=null){
                Glide.with(context).load(newRecommendShop.shop.logoAsset.remoteUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ShopImg);
            }else {
                Glide.clear(holder.ShopImg);
                holder.ShopImg.setImageResource(R.drawable.qm_logo_gray);
            }


            // Up to 1000 the value is shown with an "m" suffix. Above that it is divided by 1000
            // and formatted with at most one decimal, trailing zero dropped: 1530 becomes "1.5km",
            // 2000 becomes "2km", and exactly 1000 stays "1000m".
            if(newRecommendShop.distance>1000){
                holder.ShopDistance.setText(new DecimalFormat("#.#").format((double)newRecommendShop.distance/1000)+"km");
            }else{
                holder.ShopDistance.setText(newRecommendShop.distance+"m");
            }


            holder.OrderCount.setText("订单量："+newRecommendShop.orderCount);

            if(newRecommendShop.shopDiscounts.size()>0){

                holder.PrivilegeView.setVisibility(View.VISIBLE);
                String ts = "";
                boolean isPercent = false;
                // Entries are joined with "/". An entry with percent > 0 produces percent text
                // chosen by its total; any other entry uses minPrice and discount. isPercent is
                // overwritten on every pass, so the last entry alone decides which view shows the
                // whole string. Example: a percent entry followed by a minPrice entry puts both
                // texts in the discount view.
                for(int i=0;i<newRecommendShop.shopDiscounts.size();i++){
                    Privilege p = newRecommendShop.shopDiscounts.get(i);

                    if(i>0){
                        ts+="/";
                    }

                    if(p.percent>0){
                        isPercent = true;
                        // A percent entry whose total is negative adds no text, though its "/"
                        // separator has already been added.
                        if(p.total==0&&p.percent>0){
                            ts+="成为会员可享受"+p.percent+"折";
                        }
                        if(p.total>0&&p.percent>0){
                            ts+="累计消费"+p.total+"元享受"+p.percent+"折";
                        }
                    }else{
                        isPercent = false;
                        ts+="满"+p.minPrice+"减"+p.discount;
                    }
                }
                if(isPercent){
                    holder.DiscountView.setVisibility(View.GONE);
                    holder.PercentView.setVisibility(View.VISIBLE);
                    holder.PercentTV.setText(ts);
                }else{
                    holder.DiscountView.setVisibility(View.VISIBLE);
                    holder.PercentView.setVisibility(View.GONE);
                    holder.DiscountTV.setText(ts);
                }
            }else{
                // Recycled rows may still show discount views from an earlier shop, so all three
                // are hidden explicitly.
                holder.PrivilegeView.setVisibility(View.GONE);
                holder.DiscountView.setVisibility(View.GONE);
                holder.PercentView.setVisibility(View.GONE);
            }



            holder.ShopPV.setText("人气："+newRecommendShop.shop.browseCount);




        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry in the shared list, including null ones, which are left unbound.
        return mList.size();
    }
}
