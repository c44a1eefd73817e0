/*
 * Shows one order as a single list of rows. The rows are a status row, an express row, an address
 * header and address row, a product header, one row per product, a fare row, an information header
 * and an information row. getItemViewType derives each row type from the position and the product
 * count. onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it
 * from mOrder and mProducts. Holders receive the click listener at construction, so it must be set
 * before rows are created.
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
import io.almezo.order.shared.OrderDetailSectionHeaderViewHolder;
import io.almezo.order.shared.OrderDetailStatusViewHolder;
import io.almezo.order.shared.OrderExpressViewHolder;
import io.almezo.order.submit.OrderSubmitAddressViewHolder;

import java.util.ArrayList;

public class OrderSellerReviewedAdapter extends RecyclerView.Adapter {

  /**
   * Passed to the information and express holders at creation and to every bind call; inflation
   * uses the parent's context.
   */
  private Context mContext;
  public static final String TAG = "OrderSellerCanceledAdapter";
  /**
   * Its size positions every row after the product header, and its elements are read by index; the
   * adapter holds the caller's list reference.
   */
  private ArrayList<OrderProduct> mProducts;
  private Order mOrder;
  /**
   * Stays null unless setItemClickListener runs before holders are built.
   */
  private ItemClickListener mItemClickListener;

  /**
   * Ids begin at 1 so that 0 can mean a position outside the layout, which maps to the blank
   * fallback holder.
   */
  private static final int TYPE_STATUS = 1;
  private static final int TYPE_HEADER_ADDRESS= 2;
  private static final int TYPE_ADDRESS = 3;
  private static final int TYPE_HEADER_PRODUCT = 4;
  private static final int TYPE_PRODUCT = 5;
  private static final int TYPE_FARE = 6;
  private static final int TYPE_HEADER_INFO = 7;
  private static final int TYPE_INFORMATION = 8;
  private static final int TYPE_EXPRESS = 9;

  public OrderSellerReviewedAdapter(Context context, Order order, ArrayList<OrderProduct> products) {
    this.mContext = context;
    this.mProducts = products;
    this.mOrder = order;
  }

  /**
   * Assignment only; bound rows still show the previous order until the adapter is notified of a
   * change.
   */
  public void setOrder(Order order){
    this.mOrder = order;
  }

  /**
   * Holders built earlier keep whatever listener they were constructed with.
   */
  public void setItemClickListener(ItemClickListener itemClickListener) {
    this.mItemClickListener = itemClickListener;
  }


  /**
   * Product, address and information headers inflate the same layout and holder and differ only in
   * the label set during binding.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View v;
    RecyclerView.ViewHolder holder;
    switch (viewType) {
      case TYPE_STATUS:
        v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_order_status, parent, false);
        holder =  new OrderDetailStatusViewHolder(v, mItemClickListener);
        break;
      case TYPE_HEADER_PRODUCT:
      case TYPE_HEADER_ADDRESS:
      case TYPE_HEADER_INFO:

        v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_order_section_header, parent, false);
        holder = new OrderDetailSectionHeaderViewHolder(v, mItemClickListener);
        break;
      case TYPE_EXPRESS:
        v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_order_express, parent, false);
        holder = new OrderExpressViewHolder(v, mItemClickListener, mContext);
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
      // No in-range position maps here, because getItemViewType covers every index below
      // getItemCount; a plain empty view keeps the return non-null.
      default:
        v = new View(mContext);
        holder = new RecyclerView.ViewHolder(v) {
        };
        break;
    }
    return holder;
  }

  /**
   * Switches on the type for this position, so each cast matches the holder class
   * onCreateViewHolder created for that type.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    switch (getItemViewType(position)) {
      case TYPE_STATUS:
        OrderDetailStatusViewHolder statusViewHolder =
            (OrderDetailStatusViewHolder) holder;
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
        // Five fixed rows come before the products, so subtracting 5 turns the position into a
        // list index: position 5 reads element 0.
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
      case TYPE_EXPRESS:
        OrderExpressViewHolder expressVH = (OrderExpressViewHolder) holder;
        expressVH.bind(mContext, mOrder);
        break;
      default:
        break;
    }
  }

  /**
   * Eight fixed rows plus the product rows; 4 products give 12 rows, positions 0 to 11.
   */
  @Override
  public int getItemCount() {
    return (mProducts.size() + 8);
  }

  /**
   * Positions 0 to 4 are fixed, products fill 5 up to size+4, and the last three rows follow at
   * size+5, size+6 and size+7; with 1 product, position 6 is fare and 8 is information.
   */
  @Override
  public int getItemViewType(int position) {
    return position == 0 ? TYPE_STATUS
        : (position == 1 ? TYPE_EXPRESS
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
