/*
 * Builds the detail screen for a canceled order on the seller side as one RecyclerView list.
 * getItemViewType maps each position to a row type, onCreateViewHolder inflates the layout and
 * holder for that type, and onBindViewHolder fills it from the shared order and product list. Rows
 * run status, address header, address, product header, one row per product, fare, information
 * header and information, giving n + 7 rows for n products. There is no express row, so products
 * start one position earlier than in the shipped and confirmed adapters. setItemClickListener must
 * be called before holders are created.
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
import io.almezo.order.shared.OrderDetailStatusCanceledViewHolder;
import io.almezo.order.submit.OrderSubmitAddressViewHolder;

import java.util.ArrayList;

public class OrderSellerCanceledAdapter extends RecyclerView.Adapter {
    public static final String TAG = "OrderSellerCanceledAdapter";
    private Context mContext;
    /**
     * The constructor keeps the caller's list reference, so the row count follows later changes to
     * that list; a null list would fail in getItemCount.
     */
    private ArrayList<OrderProduct> mProducts;
    private Order mOrder;
    private ItemClickListener mItemClickListener;
    /**
     * Type codes start at 1, leaving 0 for positions past the last row, which get an empty
     * placeholder holder.
     */
    private static final int TYPE_STATUS = 1;
    private static final int TYPE_HEADER_ADDRESS = 2;
    private static final int TYPE_ADDRESS = 3;
    private static final int TYPE_HEADER_PRODUCT = 4;
    private static final int TYPE_PRODUCT = 5;
    private static final int TYPE_FARE = 6;
    private static final int TYPE_HEADER_INFO = 7;
    private static final int TYPE_INFORMATION = 8;

    public OrderSellerCanceledAdapter(Context context, Order order, ArrayList<OrderProduct> products) {
        mContext = context;
        mProducts = products;
        mOrder = order;
    }

    /**
     * Later binds read the new order; visible rows change only when they are bound again.
     */
    public void setOrder(Order order) {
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
                // The status row uses a layout and holder for canceled orders, unlike the shared
                // status holder that the other order adapters use.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_status_cancle, parent, false);
                holder = new OrderDetailStatusCanceledViewHolder(view, mItemClickListener);
                break;
            case TYPE_ADDRESS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_submit_address, parent, false);
                holder = new OrderSubmitAddressViewHolder(view, mItemClickListener);
                break;
            case TYPE_HEADER_ADDRESS:
            case TYPE_HEADER_PRODUCT:
            case TYPE_HEADER_INFO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_section_header, parent, false);
                holder = new OrderDetailSectionHeaderViewHolder(view, mItemClickListener);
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
                holder = new OrderDetailInformationViewHolder(view, mItemClickListener, mContext);
                break;
            // Only type 0 lands here; RecyclerView.ViewHolder is abstract, so an empty anonymous
            // subclass wraps a blank View.
            default:
                view = new View(mContext);
                holder = new RecyclerView.ViewHolder(view) {
                };
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderDetailStatusCanceledViewHolder statusVH = null;
        OrderSubmitAddressViewHolder addressVH;
        OrderDetailProductViewHolder productVH;
        OrderDetailFareViewHolder fareVH;
        OrderDetailInformationViewHolder infoVH;
        // The type is recomputed from the position, so it must match the type the holder was
        // created for; type 0 matches no case and the row stays blank.
        switch (getItemViewType(position)) {
            case TYPE_STATUS:
                statusVH = (OrderDetailStatusCanceledViewHolder) holder;
                statusVH.bind(mContext, mOrder);
                break;
            case TYPE_HEADER_ADDRESS:
                ((OrderDetailSectionHeaderViewHolder) holder).bind("收货地址");
                break;
            case TYPE_ADDRESS:
                addressVH = (OrderSubmitAddressViewHolder) holder;
                // The third argument is the contact button label, here the buyer contact label.
                addressVH.bind(mContext, mOrder, "联系买家");
                break;
            case TYPE_HEADER_PRODUCT:
                ((OrderDetailSectionHeaderViewHolder) holder).bind("商品详情");
                break;
            case TYPE_PRODUCT:
                // Product rows begin at position 4, after status and three address and header
                // rows, so with three products positions 4, 5 and 6 read indexes 0, 1 and 2.
                int index = position - 4;
                OrderProduct product = mProducts.get(index);
                productVH = (OrderDetailProductViewHolder) holder;
                productVH.bind(mContext, product);
                break;
            case TYPE_FARE:
                fareVH = (OrderDetailFareViewHolder) holder;
                fareVH.bind(mContext, mOrder);
                break;
            case TYPE_HEADER_INFO:
                ((OrderDetailSectionHeaderViewHolder) holder).bind("订单信息");
                break;
            case TYPE_INFORMATION:
                infoVH = (OrderDetailInformationViewHolder) holder;
                infoVH.bind(mContext, mOrder);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Seven fixed rows plus one per product; an empty list still yields the seven fixed rows.
        return mProducts.size() + 7;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_STATUS;
        } else if (position == 1) {
            return TYPE_HEADER_ADDRESS;
        } else if (position == 2) {
            return TYPE_ADDRESS;
        } else if (position == 3) {
            return TYPE_HEADER_PRODUCT;
        } else if (position >= 4 && position < mProducts.size() + 4) {
            return TYPE_PRODUCT;
        } else if (position == mProducts.size() + 4) {
            return TYPE_FARE;
        } else if (position == mProducts.size() + 5) {
            return TYPE_HEADER_INFO;
        } else if (position == mProducts.size() + 6) {
            return TYPE_INFORMATION;
        } else {
            return 0;
        }
    }
}
