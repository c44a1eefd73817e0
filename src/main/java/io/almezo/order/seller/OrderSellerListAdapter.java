/*
 * Lists a seller's orders, one row per Order, showing the receiver name, a thumbnail, the title,
 * creation time, price and status texts. onBindViewHolder reads each order's status string and,
 * for each known status, sets the status and trade texts and shows or hides the action text view.
 * The row's action text and its commodity area both send clicks to the listener with the row's
 * adapter position. The listener is captured per holder at creation, so setItemClickListener has
 * to run before the RecyclerView creates holders.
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

public class OrderSellerListAdapter extends RecyclerView.Adapter<OrderSellerListAdapter.MyViewHolder> {
    /**
     * Backing list kept by reference. getItemCount and onBindViewHolder read it directly, so size
     * changes must be reported to the RecyclerView.
     */
    private ArrayList<Order> mList;
    /**
     * Formats creation times as a two-digit year, month and day, then 24-hour hour and minute, in
     * the default locale and time zone.
     */
    private SimpleDateFormat sdf;
    private Context context;
    /**
     * Holds the row's views, looked up once per inflated layout, and forwards clicks on the action
     * text and the commodity area.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemClickListener mListener;
        private TextView buyer_name_tv;
        private TextView order_status_tv;
        private TextView trade_status_tv;
        private ImageView commodity_iv;
        private TextView commodity_details_tv;
        private TextView trade_time_tv;
        private TextView order_total_price_tv;
        private TextView whole_status_tv;
        private TextView first_label;
        private View whole_commodity;

        public MyViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            mListener = listener;
            buyer_name_tv = (TextView) itemView.findViewById(R.id.buyer_name_tv);
            order_status_tv = (TextView) itemView.findViewById(R.id.order_status_tv);
            trade_status_tv = (TextView) itemView.findViewById(R.id.trade_status_tv);
            commodity_iv = (ImageView) itemView.findViewById(R.id.commodity_iv);
            commodity_details_tv = (TextView) itemView.findViewById(R.id.commodity_details_tv);
            trade_time_tv = (TextView) itemView.findViewById(R.id.trade_time_tv);
            order_total_price_tv = (TextView) itemView.findViewById(R.id.order_total_price_tv);
            whole_status_tv = (TextView) itemView.findViewById(R.id.whole_status_tv);
            first_label = (TextView) itemView.findViewById(R.id.first_label);
            whole_commodity = itemView.findViewById(R.id.whole_commodity);
            whole_status_tv.setOnClickListener(this);
            // Both click targets report through the same listener with the same position, so only
            // the View passed to onItemClick tells them apart.
            whole_commodity.setOnClickListener(this);
        }

        /**
         * getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is being
         * updated; the value is passed on unchanged.
         */
        @Override
        public void onClick(View v) {
            if (mListener != null)
                mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * The date pattern is built once per adapter and reused for every bind.
     */
    public OrderSellerListAdapter(Context context, ArrayList<Order> orderList) {
        this.context = context;
        mList = orderList;
        sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
    }

    /**
     * Read in onCreateViewHolder and copied into each new holder; it is not pushed to holders that
     * already exist.
     */
    private ItemClickListener mItemClickListener;

    @Override
    public OrderSellerListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_list_item, parent, false);
        OrderSellerListAdapter.MyViewHolder myViewHolder = new OrderSellerListAdapter.MyViewHolder(view,mItemClickListener);
        return myViewHolder;
    }

    public void setItemClickListener(ItemClickListener listener){
        mItemClickListener = listener;
    }

    /**
     * Shows at least one and at most two fraction digits: 3 becomes 3.0, 12.5 stays 12.5 and 3.456
     * becomes 3.46.
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    /**
     * Holders are recycled, so the branches below set the visibility and text of the views they
     * touch instead of relying on what the holder showed before.
     */
    @Override
    public void onBindViewHolder(OrderSellerListAdapter.MyViewHolder holder, int position) {
        Order order = mList.get(position);

        // The first label is set both ways so a recycled holder does not carry it over from
        // another order.
        if(order.isFirst){
            holder.first_label.setVisibility(View.VISIBLE);
        }else {
            holder.first_label.setVisibility(View.GONE);
        }

        holder.buyer_name_tv.setText(order.receiver);
        // The image source falls back in order: the order's own asset, then the asset of
        // order.user, then a bundled default drawable. order.user must be non-null whenever
        // order.asset is null.
        if(order.asset != null){
            Glide.with(context).load(order.asset.remoteUrl).into(holder.commodity_iv);
        }else if(order.user.asset != null){
            Glide.with(context).load(order.user.asset.remoteUrl).into(holder.commodity_iv);
        }else{
            Glide.with(context).load(R.drawable.qm_default_female).into(holder.commodity_iv);
        }

        holder.commodity_details_tv.setText(order.title);
        holder.trade_time_tv.setText(sdf.format(order.creationTime));
        holder.order_total_price_tv.setText(""+priceFormat.format(order.price));
        // Status strings are compared with equals on order.status, so status must be non-null. The
        // values are distinct, so at most one of these blocks runs per bind.
        if(order.status.equals("Create")){
            // Create shows both the action text and the trade status text, each with its own
            // label.
            if (holder.whole_status_tv.getVisibility() != View.VISIBLE)
                holder.whole_status_tv.setVisibility(View.VISIBLE);
            if (holder.trade_status_tv.getVisibility() != View.VISIBLE)
                holder.trade_status_tv.setVisibility(View.VISIBLE);
            holder.whole_status_tv.setText("修改价格");
            holder.order_status_tv.setText("已下单");
            holder.trade_status_tv.setText("等待买家付款");
        }
        // Cancel hides the action text and empties the trade status text but leaves its visibility
        // as it was.
        if(order.status.equals("Cancel")){
            if (holder.whole_status_tv.getVisibility() != View.GONE)
                holder.whole_status_tv.setVisibility(View.GONE);
            holder.order_status_tv.setText("订单已取消");
            holder.trade_status_tv.setText("");
        }
        // Pay picks its three texts by isSelfTake: a self-take order gets the face-to-face trade
        // wording and an action to finish the trade, and any other order gets the shipping
        // wording.
        if(order.status.equals("Pay")){
            if (holder.whole_status_tv.getVisibility() != View.VISIBLE)
                holder.whole_status_tv.setVisibility(View.VISIBLE);
            if (holder.trade_status_tv.getVisibility() != View.VISIBLE)
                holder.trade_status_tv.setVisibility(View.VISIBLE);
            if(order.isSelfTake){
                holder.order_status_tv.setText("交易中");
                holder.trade_status_tv.setText("等待当面交易");
                holder.whole_status_tv.setText("完成交易");
            }else {
                holder.whole_status_tv.setText("我要发货");
                holder.order_status_tv.setText("已付款");
                holder.trade_status_tv.setText("等待卖家发货");
            }

        }
        // Ship, Confirm, Refunding and RefundFinish each hide and clear the action text, and show
        // only the status and trade texts.
        if(order.status.equals("Ship")){
            if (holder.whole_status_tv.getVisibility() != View.GONE)
                holder.whole_status_tv.setVisibility(View.GONE);
            if (holder.trade_status_tv.getVisibility() != View.VISIBLE)
                holder.trade_status_tv.setVisibility(View.VISIBLE);
            holder.whole_status_tv.setText("");
            holder.order_status_tv.setText("已发货");
            holder.trade_status_tv.setText("等待买家确认");

        }
        if(order.status.equals("Confirm")){
            if (holder.whole_status_tv.getVisibility() != View.GONE)
                holder.whole_status_tv.setVisibility(View.GONE);
            if (holder.trade_status_tv.getVisibility() != View.VISIBLE)
                holder.trade_status_tv.setVisibility(View.VISIBLE);
            holder.whole_status_tv.setText("");
            holder.order_status_tv.setText("已确认");
            holder.trade_status_tv.setText("等待买家评价");
        }
        // RefundApplication is the only status besides Create and Pay that shows the action text.
        if(order.status.equals("RefundApplication")){
            if (holder.whole_status_tv.getVisibility() != View.VISIBLE)
                holder.whole_status_tv.setVisibility(View.VISIBLE);
            if (holder.trade_status_tv.getVisibility() != View.VISIBLE)
                holder.trade_status_tv.setVisibility(View.VISIBLE);
            holder.whole_status_tv.setText("同意退款");
            holder.order_status_tv.setText("申请退款中");
            holder.trade_status_tv.setText("等待卖家同意");
        }
        if(order.status.equals("Refunding")){
            if (holder.whole_status_tv.getVisibility() != View.GONE)
                holder.whole_status_tv.setVisibility(View.GONE);
            if (holder.trade_status_tv.getVisibility() != View.VISIBLE)
                holder.trade_status_tv.setVisibility(View.VISIBLE);
            holder.whole_status_tv.setText("");
            holder.order_status_tv.setText("退款中");
            holder.trade_status_tv.setText("卖家已同意");
        }
        if(order.status.equals("RefundFinish")){
            if (holder.whole_status_tv.getVisibility() != View.GONE)
                holder.whole_status_tv.setVisibility(View.GONE);
            if (holder.trade_status_tv.getVisibility() != View.VISIBLE)
                holder.trade_status_tv.setVisibility(View.VISIBLE);
            holder.whole_status_tv.setText("");
            holder.order_status_tv.setText("已退款");
            holder.trade_status_tv.setText("交易已关闭");
        }
        // Review hides the action text and empties the trade text without changing its visibility.
        if(order.status.equals("Review")){
            if (holder.whole_status_tv.getVisibility() != View.GONE)
                holder.whole_status_tv.setVisibility(View.GONE);
            holder.whole_status_tv.setText("");
            holder.order_status_tv.setText("已评价");
            holder.trade_status_tv.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
