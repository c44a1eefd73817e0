/*
 * Lays out the detail screen for a paid order as fixed rows plus one row per product: status,
 * trade code, address header, address, product header, the products, fare, information header and
 * information. getItemViewType turns a position into a row type by using the product count,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder works out the
 * type again and binds either the shared Order or one product. The click listener is passed to
 * each holder when it is created, so it must be set before the list is shown.
 */
package io.almezo.order.buyer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.order.R;
import io.almezo.order.shared.OrderDetailFareViewHolder;
import io.almezo.order.shared.OrderDetailInformationViewHolder;
import io.almezo.order.shared.OrderDetailProductViewHolder;
import io.almezo.order.shared.OrderDetailSectionHeaderViewHolder;
import io.almezo.order.shared.OrderDetailStatusViewHolder;
import io.almezo.order.shared.OrderTradeCodeViewHolder;
import io.almezo.order.submit.OrderSubmitAddressViewHolder;

import java.util.ArrayList;

public class OrderBuyerPaidAdapter extends RecyclerView.Adapter {
	private Context mContext;
	private ArrayList<OrderProduct> mProducts;
	private Order mOrder;

	public static final String TAG = "OrderBuyerPaidAdapter";

	private ItemClickListener mItemClickListener;

	/**
	 * Row types start at 1 so that 0 can act as the fallback type, which gets a blank view.
	 */
	private static final int TYPE_STATUS = 1;
	private static final int TYPE_HEADER_ADDRESS = 2;
	private static final int TYPE_ADDRESS = 3;
	private static final int TYPE_HEADER_PRODUCT = 4;
	private static final int TYPE_PRODUCT = 5;
	private static final int TYPE_FARE = 6;
	private static final int TYPE_HEADER_INFO = 7;
	private static final int TYPE_INFORMATION = 8;
	private static final int TYPE_TRADE_CODE = 9;

	public OrderBuyerPaidAdapter(Context context, Order order, ArrayList<OrderProduct> products){
		mContext = context;
		mProducts = products;
		mOrder = order;
	}
	/**
	 * Only the reference is swapped, so the caller has to notify the adapter before the rows show
	 * the new order.
	 */
	public void setOrder(Order order){
		mOrder = order;
	}
	public void setItemClickListener(ItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		RecyclerView.ViewHolder holder;
		switch (viewType) {
			case TYPE_STATUS:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_status, parent, false);
				holder = new OrderDetailStatusViewHolder(view, mItemClickListener);
				break;
			case TYPE_HEADER_ADDRESS:
			// The three section headers share one layout and holder type and differ only in the
			// title bound to them.
			case TYPE_HEADER_PRODUCT:
			case TYPE_HEADER_INFO:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_section_header, parent, false);
				holder = new OrderDetailSectionHeaderViewHolder(view, mItemClickListener);
				break;
			case TYPE_ADDRESS:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_submit_address, parent, false);
				holder = new OrderSubmitAddressViewHolder(view, mItemClickListener);
				break;
			case TYPE_PRODUCT:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_product, parent, false);
				holder = new OrderDetailProductViewHolder(view, mItemClickListener);
				break;
			case TYPE_FARE:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_fare, parent, false);
				holder = new OrderDetailFareViewHolder(view, mItemClickListener);
				break;
			case TYPE_INFORMATION:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_information, parent, false);
				// The information holder is the only one here that also receives the adapter's
				// context when it is created.
				holder = new OrderDetailInformationViewHolder(view, mItemClickListener,mContext);
				break;
			case TYPE_TRADE_CODE:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_trade_code, parent, false);
				holder = new OrderTradeCodeViewHolder(view,mItemClickListener,mContext);
				break;
			// Every position below getItemCount maps to a real type, so this blank view is made
			// only for type 0.
			default:
				view = new View(mContext);
				holder = new RecyclerView.ViewHolder(view){};
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The type is worked out again from the position, so each cast below matches the holder
		// created for that same type.
		switch (getItemViewType(position)) {
			case TYPE_STATUS:
				OrderDetailStatusViewHolder statusViewHolder = (OrderDetailStatusViewHolder) holder;
				statusViewHolder.bind(mContext,mOrder);
				break;
			case TYPE_HEADER_ADDRESS:
				OrderDetailSectionHeaderViewHolder addressSectionHeaderVH = (OrderDetailSectionHeaderViewHolder) holder;
				addressSectionHeaderVH.bind("收货地址");
				break;
			case TYPE_ADDRESS:
				OrderSubmitAddressViewHolder addressVH = (OrderSubmitAddressViewHolder) holder;
				addressVH.bind(mContext,mOrder,"联系卖家");
				break;
			case TYPE_HEADER_PRODUCT:
				OrderDetailSectionHeaderViewHolder productSectionHeaderVH = (OrderDetailSectionHeaderViewHolder) holder;
				productSectionHeaderVH.bind("商品详情");
				break;
			case TYPE_PRODUCT:
				// Products start after five fixed rows, so with three products positions 5, 6 and
				// 7 read indices 0, 1 and 2.
				OrderProduct product = mProducts.get(position - 5);
				OrderDetailProductViewHolder productVH = (OrderDetailProductViewHolder) holder;
				productVH.bind(mContext, product);
				break;
			case TYPE_FARE:
				OrderDetailFareViewHolder fareVH = (OrderDetailFareViewHolder) holder;
				fareVH.bind(mContext,mOrder);
				break;
			case TYPE_HEADER_INFO:
				OrderDetailSectionHeaderViewHolder infoSectionHeaderVH = (OrderDetailSectionHeaderViewHolder) holder;
				infoSectionHeaderVH.bind("订单信息");
				break;
			case TYPE_INFORMATION:
				OrderDetailInformationViewHolder infoVH = (OrderDetailInformationViewHolder) holder;
				infoVH.bind(mContext,mOrder);
				break;
			case TYPE_TRADE_CODE:
				OrderTradeCodeViewHolder tradeCodeVH = (OrderTradeCodeViewHolder) holder;
				tradeCodeVH.bind(mContext,mOrder,true);
				break;
		}
	}

	@Override
	public int getItemCount() {
		// Eight fixed rows plus one per product, so two products give ten rows and an empty
		// product list still gives eight.
		return mProducts.size() + 8;
	}

	@Override
	public int getItemViewType(int position) {
		// With two products, positions 5 and 6 are products, 7 is the fare, 8 the information
		// header and 9 the information row; with no products the fare moves up to position 5.
		return position == 0 ? TYPE_STATUS :
				position == 1 ? TYPE_TRADE_CODE :
				position == 2 ? TYPE_HEADER_ADDRESS :
				position == 3 ? TYPE_ADDRESS :
				position == 4 ? TYPE_HEADER_PRODUCT :
				(position >= 5 && position < mProducts.size() + 5) ? TYPE_PRODUCT :
				position == mProducts.size() + 5 ? TYPE_FARE :
				position == mProducts.size() + 6 ? TYPE_HEADER_INFO :
				position == mProducts.size() + 7 ? TYPE_INFORMATION :
				0;
	}
}
