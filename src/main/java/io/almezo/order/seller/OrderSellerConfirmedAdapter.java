/*
 * Builds the detail screen for a confirmed order on the seller side as one RecyclerView list.
 * getItemViewType maps each position to a row type, onCreateViewHolder inflates the layout and
 * holder for that type, and onBindViewHolder fills it from the shared order and product list. Rows
 * run status, express, address header, address, product header, one row per product, fare,
 * information header and information, so n products give n + 8 rows. The position layout matches
 * the buyer shipped adapter and only the address contact label differs. setItemClickListener must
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
import io.almezo.order.shared.OrderDetailStatusViewHolder;
import io.almezo.order.shared.OrderExpressViewHolder;
import io.almezo.order.submit.OrderSubmitAddressViewHolder;

import java.util.ArrayList;

public class OrderSellerConfirmedAdapter extends RecyclerView.Adapter {
    public static final String TAG = "OrderSellerConfirmedAdapter";
    /**
     * Type codes start at 1; getItemViewType returns 0 only for a position past the last row, and
     * that position gets an empty placeholder holder.
     */
    private static final int TYPE_STATUS = 1;
    private static final int TYPE_HEADER_ADDRESS = 2;
    private static final int TYPE_ADDRESS = 3;
    private static final int TYPE_HEADER_PRODUCT = 4;
    private static final int TYPE_PRODUCT = 5;
    private static final int TYPE_FARE = 6;
    private static final int TYPE_HEADER_INFO = 7;
    private static final int TYPE_INFORMATION = 8;
    private static final int TYPE_EXPRESS = 9;
    /**
     * The constructor keeps the caller's list reference without copying, so the row count follows
     * later changes to it; a null list would fail in getItemCount.
     */
    private ArrayList<OrderProduct> mProducts;
    private Order mOrder;
    private Context mContext;
    private ItemClickListener mItemClickListener;

    public OrderSellerConfirmedAdapter(Context context, Order order, ArrayList<OrderProduct> products) {
        mContext = context;
        mProducts = products;
        mOrder = order;
    }

    /**
     * Later binds read the new order; rows already on screen show it only when they are bound
     * again.
     */
    public void setOrder(Order order) {
        mOrder = order;
    }

    /**
     * Each holder gets the listener when it is constructed, so a listener set after holders exist
     * does not reach them.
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
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_status, parent, false);
                holder = new OrderDetailStatusViewHolder(view, mItemClickListener);
                break;
            case TYPE_HEADER_ADDRESS:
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
                holder = new OrderDetailInformationViewHolder(view, mItemClickListener, mContext);
                break;
            case TYPE_EXPRESS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_express, parent, false);
                holder = new OrderExpressViewHolder(view, mItemClickListener, mContext);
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
        // The type is recomputed from the position, so it must match the type the holder was
        // created for; a type-0 position matches no case and the row stays blank.
        switch (getItemViewType(position)) {
            case TYPE_STATUS:
                OrderDetailStatusViewHolder statusViewHolder = (OrderDetailStatusViewHolder) holder;
                statusViewHolder.bind(mContext, mOrder);
                break;
            case TYPE_HEADER_ADDRESS:
                ((OrderDetailSectionHeaderViewHolder) holder).bind("收货地址");
                break;
            case TYPE_ADDRESS:
                OrderSubmitAddressViewHolder addressVH = (OrderSubmitAddressViewHolder) holder;
                // The contact button label here is the buyer one; the buyer shipped adapter passes
                // the seller label at the same row.
                addressVH.bind(mContext, mOrder, "联系买家");
                break;
            case TYPE_HEADER_PRODUCT:
                ((OrderDetailSectionHeaderViewHolder) holder).bind("商品详情");
                break;
            case TYPE_PRODUCT:
                // Five fixed rows (status, express, address header, address, product header) come
                // before the products, so position 5 reads index 0 and position 6 index 1.
                int index = position - 5;
                OrderProduct product = mProducts.get(index);
                OrderDetailProductViewHolder productVH = (OrderDetailProductViewHolder) holder;
                productVH.bind(mContext, product);
                break;
            case TYPE_FARE:
                OrderDetailFareViewHolder fareVH = (OrderDetailFareViewHolder) holder;
                fareVH.bind(mContext, mOrder);
                break;
            case TYPE_HEADER_INFO:
                ((OrderDetailSectionHeaderViewHolder) holder).bind("订单信息");
                break;
            case TYPE_INFORMATION:
                OrderDetailInformationViewHolder infoVH = (OrderDetailInformationViewHolder) holder;
                infoVH.bind(mContext, mOrder);
                break;
            case TYPE_EXPRESS:
                OrderExpressViewHolder expressVH = (OrderExpressViewHolder) holder;
                expressVH.bind(mContext, mOrder);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Eight fixed rows plus one per product; an empty list gives 8.
        return mProducts.size() + 8;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_STATUS;
        } else if (position == 1) {
            return TYPE_EXPRESS;
        } else if (position == 2) {
            return TYPE_HEADER_ADDRESS;
        } else if (position == 3) {
            return TYPE_ADDRESS;
        } else if (position == 4) {
            return TYPE_HEADER_PRODUCT;
        } else if (position >= 5 && position < (mProducts.size() + 5)) {
            return TYPE_PRODUCT;
        } else if (position == (mProducts.size() + 5)) {
            return TYPE_FARE;
        } else if (position == (mProducts.size() + 6)) {
            return TYPE_HEADER_INFO;
        } else if (position == (mProducts.size() + 7)) {
            return TYPE_INFORMATION;
        } else {
            return 0;
        }
    }
}
