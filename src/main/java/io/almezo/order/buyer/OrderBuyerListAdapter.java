/*
 * Builds the buyer's order list for a RecyclerView, one row per Order in the given list. Each row
 * shows the shop name, an image, the title, the creation time, the price and a group of status
 * texts and an action label, all chosen from the order's status string. Clicks on three areas of a
 * row go to the ItemClickListener together with the row's adapter position. The listener is read
 * when each holder is created, so setItemClickListener has to be called before the RecyclerView
 * creates rows.
 */
package io.almezo.order.buyer;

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

public class OrderBuyerListAdapter extends RecyclerView.Adapter<OrderBuyerListAdapter.MyViewHolder> {

	/**
	 * Needs at least one integer digit and one or two fraction digits, so 12 becomes "12.0", 0.5
	 * stays "0.5" and 3.456 rounds to "3.46".
	 */
	private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

	/**
	 * The caller's list is kept by reference, so adding or removing orders later shows up only
	 * after the caller notifies the adapter.
	 */
	private ArrayList<Order> mList;
	private Context context;
	private ItemClickListener mItemClickListener;
	private SimpleDateFormat sdf;


	public OrderBuyerListAdapter(Context context, ArrayList<Order> OrderList) {
		this.context = context;
		this.mList = OrderList;
		// Uses the default locale and time zone with a two-digit year, so a time of 14:05 on the
		// 3rd of March in 2021 prints as "21/03/03 14:05".
		sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_order_list_item, parent, false);
		// The listener is fixed into the holder here, so a holder created before
		// setItemClickListener is called keeps a null listener and ignores clicks.
		MyViewHolder myViewHolder = new MyViewHolder(view, mItemClickListener);
		return myViewHolder;
	}

	public void setItemClickListener(io.almezo.common.ItemClickListener listener) {
		mItemClickListener = listener;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder,final int position) {
		Order order = mList.get(position);
		// Both branches set the visibility because holders are recycled, and a row reused from an
		// earlier first order would otherwise keep the label shown.
		if (order.isFirst){
			holder.first_label.setVisibility(View.VISIBLE);
		}else{
			holder.first_label.setVisibility(View.GONE);
		}
		// order.shop is dereferenced without a check, so every order in the list needs a shop.
		holder.buyer_name_tv.setText(order.shop.name);
		// Picks the image in this order: the order's own asset, then the shop logo, then the
		// bundled gray logo, so every row gets some image.
		if (order.asset!=null){
			Glide.with(context).load(order.asset.remoteUrl).into(holder.commodity_iv);
		}else if(order.shop.logoAsset!=null){
			Glide.with(context).load(order.shop.logoAsset.remoteUrl).into(holder.commodity_iv);
		}else{
			Glide.with(context).load(R.drawable.qm_logo_gray).into(holder.commodity_iv);
		}
		holder.commodity_details_tv.setText(order.title);
		holder.trade_time_tv.setText(sdf.format(order.creationTime));
		holder.order_total_price_tv.setText(""+priceFormat.format(order.price));
		// Hidden on every bind and shown again only for a paid self-take order, so a recycled row
		// never keeps another order's deal code.
		holder.code_layout.setVisibility(View.GONE);
//      status
		if (order.status.equals("Create")) {
			holder.whole_status_tv.setVisibility(View.VISIBLE);
			holder.trade_status_tv.setVisibility(View.VISIBLE);
			holder.whole_status_tv.setText("去付款");
			holder.order_status_tv.setText("已下单");
			holder.trade_status_tv.setText("等待买家付款");
		}
		// A cancelled order hides the action label and clears the trade text, but leaves the trade
		// text view's visibility as it was.
		if (order.status.equals("Cancel")) {
			holder.whole_status_tv.setVisibility(View.GONE);
			holder.order_status_tv.setText("已取消");
			holder.trade_status_tv.setText("");
		}
		if (order.status.equals("Pay")) {
			holder.whole_status_tv.setVisibility(View.VISIBLE);
			holder.trade_status_tv.setVisibility(View.VISIBLE);
			holder.whole_status_tv.setText("申请退款");
			// A self-take order shows the deal code panel filled from dealNumber in place of the
			// shipping wait text.
			if (order.isSelfTake) {
				holder.order_status_tv.setText("交易中");
				holder.trade_status_tv.setText("等待当面交易");
				holder.code_layout.setVisibility(View.VISIBLE);
				holder.code_text.setText(order.dealNumber);
			} else {
				holder.order_status_tv.setText("已付款");
				holder.trade_status_tv.setText("等待卖家发货");
			}
		}
		if (order.status.equals("Ship")) {
			// Each visibility is changed only when it differs, which ends with the same state as
			// setting it every time.
			if (holder.whole_status_tv.getVisibility() != View.VISIBLE) {
				holder.whole_status_tv.setVisibility(View.VISIBLE);
			}
			if (holder.trade_status_tv.getVisibility() != View.VISIBLE) {
				holder.trade_status_tv.setVisibility(View.VISIBLE);
			}
			holder.whole_status_tv.setText("确认收货");
			holder.order_status_tv.setText("已发货");
			holder.trade_status_tv.setText("等待买家确认");
		}
		if (order.status.equals("Confirm")) {
			if (holder.whole_status_tv.getVisibility() != View.VISIBLE) {
				holder.whole_status_tv.setVisibility(View.VISIBLE);
			}
			if (holder.trade_status_tv.getVisibility() != View.VISIBLE) {
				holder.trade_status_tv.setVisibility(View.VISIBLE);
			}
			holder.whole_status_tv.setText("去评价");
			holder.order_status_tv.setText("已确认");
			holder.trade_status_tv.setText("等待买家评价");
		}

		if (order.status.equals("RefundApplication")) {
			if (holder.whole_status_tv.getVisibility() != View.VISIBLE) {
				holder.whole_status_tv.setVisibility(View.VISIBLE);
			}
			if (holder.trade_status_tv.getVisibility() != View.VISIBLE) {
				holder.trade_status_tv.setVisibility(View.VISIBLE);
			}
			holder.whole_status_tv.setText("重新申请退款");
			holder.order_status_tv.setText("申请退款中");
			holder.trade_status_tv.setText("等待卖家同意");
		}
		// From here on the action label is hidden and its text cleared, so the row has no action
		// to click for these states.
		if (order.status.equals("Refunding")) {
			if (holder.whole_status_tv.getVisibility() != View.GONE) {
				holder.whole_status_tv.setVisibility(View.GONE);
			}
			if (holder.trade_status_tv.getVisibility() != View.VISIBLE) {
				holder.trade_status_tv.setVisibility(View.VISIBLE);
			}
			holder.whole_status_tv.setText("");
			holder.order_status_tv.setText("退款中");
			holder.trade_status_tv.setText("卖家已同意");
		}
		if (order.status.equals("RefundFinish")) {
			if (holder.whole_status_tv.getVisibility() != View.GONE) {
				holder.whole_status_tv.setVisibility(View.GONE);
			}
			if (holder.trade_status_tv.getVisibility() != View.VISIBLE) {
				holder.trade_status_tv.setVisibility(View.VISIBLE);
			}
			holder.whole_status_tv.setText("");
			holder.order_status_tv.setText("已退款");
			holder.trade_status_tv.setText("交易已关闭");
		}
		// A reviewed order clears both the action and trade texts, but only the action label's
		// visibility is changed.
		if (order.status.equals("Review")) {
			if (holder.whole_status_tv.getVisibility() != View.GONE) {
				holder.whole_status_tv.setVisibility(View.GONE);
			}
			holder.whole_status_tv.setText("");
			holder.order_status_tv.setText("已评价");
			holder.trade_status_tv.setText("");
		}
	}

	@Override
	public int getItemCount() {
		// The row count follows the list, so an empty list shows no rows.
		return mList.size();
	}

	/**
	 * Looks up the row's views once when the holder is created and sends clicks on its three
	 * clickable areas to the shared listener.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView buyer_name_tv, order_status_tv, trade_status_tv, commodity_details_tv, trade_time_tv,order_total_price_tv, whole_status_tv,first_label,code_text;
		private ImageView commodity_iv;
		private View top_layout,whole_commodity,code_layout;
		public ItemClickListener mListener;

		public MyViewHolder(View itemView, ItemClickListener listener) {
			super(itemView);
			this.mListener = listener;
			buyer_name_tv = (TextView) itemView.findViewById(R.id.buyer_name_tv);
			top_layout = itemView.findViewById(R.id.top_layout);
			order_status_tv = (TextView) itemView.findViewById(R.id.order_status_tv);
			trade_status_tv = (TextView) itemView.findViewById(R.id.trade_status_tv);
			commodity_iv = (ImageView) itemView.findViewById(R.id.commodity_iv);
			commodity_details_tv = (TextView) itemView.findViewById(R.id.commodity_details_tv);
			trade_time_tv = (TextView) itemView.findViewById(R.id.trade_time_tv);
			order_total_price_tv = (TextView) itemView.findViewById(R.id.order_total_price_tv);
			whole_status_tv = (TextView) itemView.findViewById(R.id.whole_status_tv);
			whole_commodity = itemView.findViewById(R.id.whole_commodity);
			first_label = (TextView) itemView.findViewById(R.id.first_label);
			code_layout = itemView.findViewById(R.id.code_layout);
			code_text = (TextView) itemView.findViewById(R.id.code_text);

			// Only the action label, the commodity block and the top layout forward clicks, and
			// the listener tells them apart by the View it receives.
			whole_status_tv.setOnClickListener(this);
			whole_commodity.setOnClickListener(this);
			top_layout.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				// getAdapterPosition can return RecyclerView.NO_POSITION while a change to the
				// list is still being laid out, and the listener then receives that value.
				mListener.onItemClick(v, this.getAdapterPosition());
			}
		}
	}
}
