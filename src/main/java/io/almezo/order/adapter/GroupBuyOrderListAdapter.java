/*
 * Shows a RecyclerView list of group-buy orders, one card per Order, with the shop name, an image,
 * the title, order and pickup times, the price, a remaining-payment tag and a status label with an
 * optional pickup QR code. The adapter inflates MyViewHolder rows, binds them from the caller's
 * mList, and sends clicks on the status text, the contact text and the QR image to one
 * ItemClickListener along with the row's adapter position. A holder gets the listener only when it
 * is created, so setItemClickListener must run before the list first lays out.
 */
package io.almezo.order.adapter;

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

public class GroupBuyOrderListAdapter extends RecyclerView.Adapter<GroupBuyOrderListAdapter.MyViewHolder> {

    /**
     * Prints at least one and at most two decimals, so 3 prints as "3.0", 12.5 as "12.5" and 1.256
     * as "1.26"; it is static, so every instance shares it.
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private Context context;
    private ArrayList<Order> mList;
    private ItemClickListener mItemClickListener;
    /**
     * sdf formats the creation time to the minute, while sdf2 formats only the pickup day.
     */
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdf2;

    /**
     * Stores the caller's list reference, so the caller's later changes to that list appear once
     * the adapter is notified.
     */
    public GroupBuyOrderListAdapter(Context context, ArrayList<Order> OrderList) {
        this.context = context;
        this.mList = OrderList;
        this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.sdf2 = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_buy_order, parent, false);
        // The holder receives whatever listener is set at this moment, so a listener set later
        // never reaches rows already created.
        MyViewHolder myViewHolder = new MyViewHolder(view, mItemClickListener);
        return myViewHolder;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (mList.size() == 0) {
            return;
        }
        Order order = mList.get(position);

        holder.buyer_name_tv.setText(order.shop.name);

        // Picks the image in this order: the order's own asset, then the shop logo, then a gray
        // local drawable. Each branch loads something, so a recycled row never keeps the previous
        // order's picture.
        if (order.asset != null) {
            Glide.with(context).load(order.asset.remoteUrl).into(holder.commodity_iv);
        } else if (order.shop.logoAsset != null) {
            Glide.with(context).load(order.shop.logoAsset.remoteUrl).into(holder.commodity_iv);
        } else {
            Glide.with(context).load(R.drawable.qm_logo_gray).into(holder.commodity_iv);
        }

        holder.commodity_details_tv.setText(order.title);
        holder.trade_time_tv.setText("下单时间：" + sdf.format(order.creationTime));

        // The text is cleared when there is no pickup time, because a recycled holder would
        // otherwise still show the previous order's date.
        if (order.deliveryTime != null) {
            holder.delivery_time_tv.setText("提货时间：" + sdf2.format(order.deliveryTime));
        } else {
            holder.delivery_time_tv.setText("");
        }
        holder.order_total_price_tv.setText("" + priceFormat.format(order.price));

        // The remaining-payment tag shows only when payType is exactly "Remain"; a null, empty or
        // other payType hides it.
        if (order.payType != null && !order.payType.isEmpty() && order.payType.equals("Remain")) {
            holder.remain_pay_tv.setVisibility(View.VISIBLE);
        } else {
            holder.remain_pay_tv.setVisibility(View.GONE);
        }

        // Only status "Pay" shows the QR code. Every other status hides it and maps "Confirm",
        // "Refunding" and "RefundFinish" to their labels; any other value leaves the label blank.
        if(order.status.equals("Pay")){
            holder.order_status_tv.setText("未提货");
            holder.take_qr_code.setVisibility(View.VISIBLE);
            holder.order_status_tv.setVisibility(View.VISIBLE);

        } else {
            holder.take_qr_code.setVisibility(View.GONE);
            holder.order_status_tv.setVisibility(View.VISIBLE);

            if (order.status.equals("Confirm")) {
                holder.order_status_tv.setText("已提货");
            } else if (order.status.equals("Refunding")) {
                holder.order_status_tv.setText("退款中");
            } else if (order.status.equals("RefundFinish")) {
                holder.order_status_tv.setText("已退款");
            } else {
                holder.order_status_tv.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row's views once and reports each click as the clicked view plus the adapter
     * position, so one listener can tell the actions apart by view.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView buyer_name_tv;
        private View top_layout;
        private TextView order_status_tv;
        private View code_layout;
        private ImageView commodity_iv;
        private TextView commodity_details_tv;
        private TextView trade_time_tv;
        private TextView order_total_price_tv;
        private TextView whole_status_tv;
        private TextView action_contact;
        private TextView delivery_time_tv;
        private TextView remain_pay_tv;
        private ImageView take_qr_code;


        public ItemClickListener mListener;

        public MyViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);

            this.mListener = listener;
            buyer_name_tv = (TextView) itemView.findViewById(R.id.buyer_name_tv);
            top_layout = itemView.findViewById(R.id.top_layout);
            order_status_tv = (TextView) itemView.findViewById(R.id.order_status_tv);
            commodity_iv = (ImageView) itemView.findViewById(R.id.commodity_iv);
            commodity_details_tv = (TextView) itemView.findViewById(R.id.commodity_details_tv);
            trade_time_tv = (TextView) itemView.findViewById(R.id.trade_time_tv);
            order_total_price_tv = (TextView) itemView.findViewById(R.id.order_total_price_tv);
            whole_status_tv = (TextView) itemView.findViewById(R.id.whole_status_tv);
            action_contact = (TextView) itemView.findViewById(R.id.action_contact);
            delivery_time_tv = (TextView) itemView.findViewById(R.id.delivery_time_tv);

            // Only these two texts and the QR image get click handlers; the row itself has none.
            whole_status_tv.setOnClickListener(this);
            action_contact.setOnClickListener(this);

            remain_pay_tv = (TextView) itemView.findViewById(R.id.remain_pay);

            take_qr_code = (ImageView) itemView.findViewById(R.id.take_qr_code);
            take_qr_code.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored when no listener was passed in at creation.
            if (mListener != null) {
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }


}
