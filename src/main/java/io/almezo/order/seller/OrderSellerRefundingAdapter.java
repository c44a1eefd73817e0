/*
 * Shows one order as a single scrolling list of rows. The rows are a refund status row, a refund
 * detail row, an address header and address row, a product header, one row per product, a fare
 * row, an information header and an information row. getItemViewType maps each position to a row
 * type using only the product count. onCreateViewHolder inflates the layout and holder for that
 * type, and onBindViewHolder fills the holder from the shared mOrder and mProducts. The click
 * listener is handed to holders when they are built, so it has to be set before the list first
 * lays out.
 */
package io.almezo.order.seller;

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

public class OrderSellerRefundingAdapter extends RecyclerView.Adapter {

  /**
   * Used when binding rows and for the blank fallback view; inflation uses the parent's context
   * instead.
   */
  private Context mContext;
  public static final String TAG = "OrderBuyerRefundAdapter";
  /**
   * Read by size in getItemCount and getItemViewType, and by index in onBindViewHolder, so the row
   * layout shifts with its length; a change to it shows only after the adapter is notified.
   */
  private ArrayList<OrderProduct> mProducts;
  private Order mOrder;
  /**
   * Null until setItemClickListener is called; each holder keeps the value it was given when it
   * was created.
   */
  private ItemClickListener mItemClickListener;

  /**
   * Row type ids start at 1 because getItemViewType returns 0 for a position outside the layout,
   * which selects the blank default holder.
   */
  private static final int TYPE_STATUS = 1;
  private static final int TYPE_HEADER_ADDRESS= 2;
  private static final int TYPE_ADDRESS = 3;
  private static final int TYPE_HEADER_PRODUCT = 4;
  private static final int TYPE_PRODUCT = 5;
  private static final int TYPE_FARE = 6;
  private static final int TYPE_HEADER_INFO = 7;
  private static final int TYPE_INFORMATION = 8;
  private static final int TYPE_REFUN_DETAIL = 9;

  public OrderSellerRefundingAdapter(Context context, Order order, ArrayList<OrderProduct> products) {
    this.mContext = context;
    this.mProducts = products;
    this.mOrder = order;
  }

  /**
   * Only swaps the reference; rows already bound keep the old order until the caller notifies the
   * adapter.
   */
  public void setOrder(Order order){
    this.mOrder = order;
  }

  /**
   * Affects only holders created after this call, because the listener is passed into constructors
   * rather than looked up on click.
   */
  public void setItemClickListener(ItemClickListener itemClickListener) {
    this.mItemClickListener = itemClickListener;
  }


  /**
   * The three header types share one layout and holder class, but they stay separate view types,
   * so RecyclerView pools them apart and the bind step can pick each header's label by type.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View v;
    RecyclerView.ViewHolder holder;
    switch (viewType) {
      case TYPE_STATUS:
        v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_order_refun_status, parent, false);
        holder =  new OrderDetailRefundStatusViewHolder(v, mItemClickListener);
        break;
      case TYPE_HEADER_PRODUCT:
      case TYPE_HEADER_ADDRESS:
      case TYPE_HEADER_INFO:
        v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_order_section_header, parent, false);
        holder = new OrderDetailSectionHeaderViewHolder(v, mItemClickListener);
        break;
      case TYPE_REFUN_DETAIL:
        v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_order_refun_detail, parent, false);
        holder = new OrderRefundDetailViewHolder(v, mItemClickListener);
        break;
      case TYPE_ADDRESS:
        v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_order_submit_address, parent, false);
        holder =  new OrderSubmitAddressViewHolder(v, mItemClickListener);
        break;
      case TYPE_PRODUCT:
        v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_order_detail_product, parent, false);
        holder =  new OrderDetailProductViewHolder(v, mItemClickListener);
        break;
      case TYPE_FARE:
        v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_order_detail_fare, parent, false);
        holder =  new OrderDetailFareViewHolder(v, mItemClickListener);
        break;
      case TYPE_INFORMATION:
        v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_order_detail_information, parent, false);
        holder = new OrderDetailInformationViewHolder(v, mItemClickListener, mContext);
        break;
      // Unreachable for positions inside getItemCount, since every such position maps to a
      // non-zero type; returns an empty view so an unknown type cannot leave the holder null.
      default:
        v = new View(mContext);
        holder = new RecyclerView.ViewHolder(v) {
        };
        break;
    }
    return holder;
  }

  /**
   * Recomputes the type from the position rather than inspecting the holder; each cast matches
   * because onCreateViewHolder built that holder class for the same type.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    switch (getItemViewType(position)) {
      case TYPE_STATUS:
        OrderDetailRefundStatusViewHolder statusViewHolder =
            (OrderDetailRefundStatusViewHolder) holder;
        statusViewHolder.bind(mContext, mOrder);
        break;
      case TYPE_HEADER_ADDRESS:
        OrderDetailSectionHeaderViewHolder addressSectionVH =
            (OrderDetailSectionHeaderViewHolder) holder;
        addressSectionVH.bind("收货地址");
        break;
      case TYPE_ADDRESS:
        OrderSubmitAddressViewHolder addressVH = (OrderSubmitAddressViewHolder) holder;
        addressVH.bind(mContext, mOrder, "联系买家");
        break;
      case TYPE_HEADER_PRODUCT:
        OrderDetailSectionHeaderViewHolder productSectionVH =
            (OrderDetailSectionHeaderViewHolder) holder;
        productSectionVH.bind("商品详情");
        break;
      case TYPE_PRODUCT:
        // Products begin after five fixed rows, so position 5 is index 0; with 3 products,
        // positions 5, 6 and 7 read indexes 0, 1 and 2.
        OrderProduct product = mProducts.get(position - 5);
        OrderDetailProductViewHolder productVH = (OrderDetailProductViewHolder) holder;
        productVH.bind(mContext, product);
        break;
      case TYPE_FARE:
        OrderDetailFareViewHolder fareVH = (OrderDetailFareViewHolder) holder;
        fareVH.bind(mContext, mOrder);
        break;
      case TYPE_HEADER_INFO:
        OrderDetailSectionHeaderViewHolder infoSectionVH =
            (OrderDetailSectionHeaderViewHolder) holder;
        infoSectionVH.bind("订单信息");
        break;
      case TYPE_INFORMATION:
        OrderDetailInformationViewHolder infoVH = (OrderDetailInformationViewHolder) holder;
        infoVH.bind(mContext, mOrder);
        break;
      case TYPE_REFUN_DETAIL:
        OrderRefundDetailViewHolder refunDetailVH = (OrderRefundDetailViewHolder) holder;
        refunDetailVH.bind(mContext, mOrder, true);
        break;
      default:
        break;
    }
  }

  /**
   * Eight fixed rows plus one per product; with no products the list has 8 rows and the fare row
   * sits at position 5.
   */
  @Override
  public int getItemCount() {
    return (mProducts.size() + 8);
  }

  /**
   * Five fixed leading rows, then the product block, then three trailing rows keyed off the
   * product count; with 2 products, positions 5 and 6 are products, 7 is fare, 8 is the
   * information header and 9 is information.
   */
  @Override
  public int getItemViewType(int position) {
    return position == 0 ? TYPE_STATUS
        : (position == 1 ? TYPE_REFUN_DETAIL
        : (position == 2 ? TYPE_HEADER_ADDRESS
        : (position == 3 ? TYPE_ADDRESS
        : (position == 4 ? TYPE_HEADER_PRODUCT
        : (position >= 5 && position < mProducts.size() + 5 ? TYPE_PRODUCT
        : (position == mProducts.size() + 5 ? TYPE_FARE
        : (position == mProducts.size() + 6 ? TYPE_HEADER_INFO
        : (position == mProducts.size() + 7 ? TYPE_INFORMATION
        : 0))))))));
  }
}
