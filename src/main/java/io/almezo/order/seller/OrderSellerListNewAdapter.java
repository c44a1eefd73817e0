/*
 * Lists a seller's orders in a compact row showing the receiver name, a thumbnail, the title,
 * creation time, total price and a status label. When the order carries a first discount, the row
 * also shows a subsidy line. Each order's status string picks one label. A tap on the row item
 * reports the row's adapter position to the listener the holder was created with.
 */
package io.almezo.order.seller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.order.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderSellerListNewAdapter extends RecyclerView.Adapter<OrderSellerListNewAdapter.MyViewHolder>{
    private ArrayList<Order> mList;
    private SimpleDateFormat sdf;
    private Context context;
    /**
     * Looks up the row's views once per inflated layout; only the row container is made clickable.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemClickListener mListener;
        private TextView buyer_name_tv;
        private TextView order_status_tv;
        private ImageView order_iv;
        private TextView order_details_tv;
        private TextView order_time_tv;
        private TextView order_total_price_tv;
        private TextView order_first_discount;
        private View order_item;

        public MyViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            mListener = listener;
            buyer_name_tv = (TextView) itemView.findViewById(R.id.order_buyer_name);
            order_status_tv = (TextView) itemView.findViewById(R.id.order_status_tv);
            order_iv = (ImageView) itemView.findViewById(R.id.order_buyer_img);
            order_details_tv = (TextView) itemView.findViewById(R.id.commodity_details_tv);
            order_time_tv = (TextView) itemView.findViewById(R.id.trade_time_tv);
            order_total_price_tv = (TextView) itemView.findViewById(R.id.order_total_price_tv);
            order_first_discount = (TextView) itemView.findViewById(R.id.order_first_discount);
            order_item = itemView.findViewById(R.id.new_order_item);
            order_item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition may be RecyclerView.NO_POSITION (-1) during adapter updates; it
            // is forwarded unchanged.
            if (mListener != null)
                mListener.onItemClick(v, getAdapterPosition());
        }
    }

    public OrderSellerListNewAdapter(Context context, ArrayList<Order> orderList) {
        this.context = context;
        mList = orderList;
        sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
    }

    /**
     * Copied into each holder at creation, so it must be set before holders are created in order
     * to reach them.
     */
    private ItemClickListener mItemClickListener;

    @Override
    public OrderSellerListNewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_new, parent, false);
        OrderSellerListNewAdapter.MyViewHolder myViewHolder = new OrderSellerListNewAdapter.MyViewHolder(view,mItemClickListener);
        return myViewHolder;
    }

    public void setItemClickListener(ItemClickListener listener){
        mItemClickListener = listener;
    }

    /**
     * Drops zero fraction digits and keeps at most two: 3 becomes 3 and 12.50 becomes 12.5.
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.##");

    @Override
    public void onBindViewHolder(OrderSellerListNewAdapter.MyViewHolder holder, int position) {
        Order order = mList.get(position);
        holder.buyer_name_tv.setText(order.receiver);
        // The subsidy line is shown only for a positive discount. INVISIBLE, unlike GONE, still
        // takes up its space in the layout.
        if(order.firstDiscount > 0){
            holder.order_first_discount.setText("含星禾补贴"+priceFormat.format(order.firstDiscount)+"元");
            holder.order_first_discount.setVisibility(View.VISIBLE);
        }else {
            holder.order_first_discount.setVisibility(View.INVISIBLE);
        }
        // The image falls back from the order's asset to the asset of order.user, then to a
        // bundled default. order.user must be non-null whenever order.asset is null.
        if(order.asset != null){
            Glide.with(context).load(order.asset.remoteUrl).into(holder.order_iv);
        }else if(order.user.asset != null){
            Glide.with(context).load(order.user.asset.remoteUrl).into(holder.order_iv);
        }else{
            Glide.with(context).load(R.drawable.qm_default_female).into(holder.order_iv);
        }

        holder.order_details_tv.setText(order.title);
        holder.order_time_tv.setText(sdf.format(order.creationTime));
        // The total adds the discount back to the price: price 20 with firstDiscount 5 displays as
        // 25 followed by the currency unit.
        holder.order_total_price_tv.setText(priceFormat.format(order.price+order.firstDiscount)+"元");
        // order.status must be non-null. Each known status sets exactly one label, and Pay chooses
        // between two by isSelfTake. A status not listed here changes no label, so the holder
        // keeps its previous text.
        if(order.status.equals("Create")){
            holder.order_status_tv.setText("已下单");
        }
        if(order.status.equals("Cancel")){
            holder.order_status_tv.setText("订单已取消");
        }
        if(order.status.equals("Pay")){
            if(order.isSelfTake){
                holder.order_status_tv.setText("交易中");
            }else {
                holder.order_status_tv.setText("已付款");
            }
        }
        if(order.status.equals("Ship")){
            holder.order_status_tv.setText("已发货");
        }
        if(order.status.equals("Confirm")){
            holder.order_status_tv.setText("已确认");
        }
        if(order.status.equals("RefundApplication")){
            holder.order_status_tv.setText("申请退款中");
        }
        if(order.status.equals("Refunding")){
            holder.order_status_tv.setText("退款中");
        }
        if(order.status.equals("RefundFinish")){
            holder.order_status_tv.setText("已退款");
        }
        if(order.status.equals("Review")){
            holder.order_status_tv.setText("已评价");
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
