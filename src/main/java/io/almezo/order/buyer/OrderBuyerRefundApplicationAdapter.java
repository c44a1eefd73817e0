/*
 * Lays out the detail screen for an order under refund as fixed rows plus one row per product:
 * refund status, refund detail, address header, address, product header, the products, fare,
 * information header and information. getItemViewType works out each row type from the position
 * and the product count, onCreateViewHolder inflates the layout for that type, and
 * onBindViewHolder works out the type again and binds the shared Order or a single product.
 * Holders get the click listener at creation, so setItemClickListener must come before the first
 * layout.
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
import io.almezo.order.shared.OrderDetailRefundStatusViewHolder;
import io.almezo.order.shared.OrderDetailSectionHeaderViewHolder;
import io.almezo.order.shared.OrderRefundDetailViewHolder;
import io.almezo.order.submit.OrderSubmitAddressViewHolder;

import java.util.ArrayList;

public class OrderBuyerRefundApplicationAdapter extends RecyclerView.Adapter {
	private Context mContext;
	private ArrayList<OrderProduct> mProducts;
	private Order mOrder;

	public static final String TAG = "OrderBuyerRefundAdapter";

	private ItemClickListener mItemClickListener;

	/**
	 * Row types start at 1, which leaves 0 free as the fallback type that gets an empty view.
	 */
	private static final int TYPE_STATUS = 1;
	private static final int TYPE_HEADER_ADDRESS = 2;
	private static final int TYPE_ADDRESS = 3;
	private static final int TYPE_HEADER_PRODUCT = 4;
	private static final int TYPE_PRODUCT = 5;
	private static final int TYPE_FARE = 6;
	private static final int TYPE_HEADER_INFO = 7;
	private static final int TYPE_INFORMATION = 8;
	private static final int TYPE_REFUN_DETAIL = 9;

	public OrderBuyerRefundApplicationAdapter(Context context, Order order, ArrayList<OrderProduct> products){
		mContext = context;
		mProducts = products;
		mOrder = order;
	}
	/**
	 * Only the stored order changes, so the rows keep their old data until the caller notifies the
	 * adapter.
	 */
	public void setOrder(Order order){
		mOrder = order;
	}
	/**
	 * Holders copy this listener when they are created, so setting it later does not reach rows
	 * that already exist.
	 */
	public void setItemClickListener(ItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		RecyclerView.ViewHolder holder;
		switch (viewType) {
			case TYPE_STATUS:
				// Position 0 uses the refund status layout and holder in place of the ordinary
				// order status row.
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_refun_status, parent, false);
				holder = new OrderDetailRefundStatusViewHolder(view, mItemClickListener);
				break;
			case TYPE_HEADER_ADDRESS:
			case TYPE_HEADER_PRODUCT:
			// The three section headers share one layout and holder, and onBindViewHolder gives
			// each its own title.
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
				holder = new OrderDetailInformationViewHolder(view, mItemClickListener,mContext);
				break;
			case TYPE_REFUN_DETAIL:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_refun_detail, parent, false);
				holder = new OrderRefundDetailViewHolder(view,mItemClickListener);
				break;
			// No position below getItemCount maps to type 0, so this empty view serves only that
			// fallback type.
			default:
				view = new View(mContext);
				holder = new RecyclerView.ViewHolder(view){};
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast in each case depends on onCreateViewHolder having built the holder for the same
		// type this switch works out.
		switch (getItemViewType(position)) {
			case TYPE_STATUS:
				OrderDetailRefundStatusViewHolder statusViewHolder = (OrderDetailRefundStatusViewHolder) holder;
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
				// Subtracting 5 skips the fixed rows above the products, so position 5 reads the
				// first product.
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
			case TYPE_REFUN_DETAIL:
				OrderRefundDetailViewHolder refunDetailVH = (OrderRefundDetailViewHolder) holder;
				// Binds the refund detail row at position 1 from the whole order, passing false as
				// its flag.
				refunDetailVH.bind(mContext,mOrder,false);
				break;
		}
	}

	@Override
	public int getItemCount() {
		// The count is eight fixed rows plus the products, so one product gives nine rows.
		return mProducts.size() + 8;
	}

	@Override
	public int getItemViewType(int position) {
		// With one product, position 5 is that product, 6 the fare, 7 the information header and 8
		// the information row, which is the last position below the count of nine.
		return position == 0 ? TYPE_STATUS :
				position == 1 ? TYPE_REFUN_DETAIL :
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
