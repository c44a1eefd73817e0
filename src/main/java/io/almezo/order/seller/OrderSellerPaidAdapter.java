/*
 * Builds a seller's view of a paid order as one RecyclerView list: a status row, a trade-code row,
 * an address header and address row, a product header, one row per product, then fare, information
 * header and information rows. getItemViewType maps each position to a type constant,
 * onCreateViewHolder inflates the layout and holder for that type, and onBindViewHolder fills the
 * holder from the shared Order or from one product. getItemCount, getItemViewType and the product
 * offset in onBindViewHolder all assume the same eight fixed rows around the products, so all
 * three must change together when a row is added or moved.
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
import io.almezo.order.shared.OrderTradeCodeViewHolder;
import io.almezo.order.submit.OrderSubmitAddressViewHolder;

import java.util.ArrayList;

/**
 * 商家订单详情结果，已付款
 */
public class OrderSellerPaidAdapter extends RecyclerView.Adapter {

    public static final String TAG = "OrderSellerPaidAdapter";

    /**
     * Context passed to every bind call and to the information and trade-code holder constructors,
     * and used to build the placeholder view for an unknown type.
     */
    private Context mContext;

    /**
     * View-type ids must stay distinct and non-zero, because getItemViewType returns 0 for a
     * position it does not recognise and onCreateViewHolder sends 0 to its empty placeholder
     * branch.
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

    /**
     * Kept by reference, not copied, so adding to or removing from the caller's list changes
     * getItemCount; RecyclerView only learns of such a change through a notify call on this
     * adapter.
     */
    private ArrayList<OrderProduct> mProducts;
    /**
     * Handed to each holder only when the holder is constructed; null until setItemClickListener
     * is called.
     */
    private ItemClickListener mItemClickListener;

    private Order mOrder;

    /**
     * The product list is not checked, and a null list fails on the first size() call in
     * getItemCount or getItemViewType.
     */
    public OrderSellerPaidAdapter(Context context, Order order,
                                  ArrayList<OrderProduct> products) {
        mContext = context;
        mProducts = products;
        mOrder = order;
    }

    /**
     * Only swaps the field and requests no rebind, so rows already on screen keep showing the
     * previous order until they are bound again.
     */
    public void setOrder(Order order) {
        mOrder = order;
    }
    /**
     * The adapter passes the listener only while constructing a holder, so holders created before
     * this call keep the listener they were built with.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        View view;
        // Chooses a layout and holder class per view type; the three section header types share
        // one layout and holder and differ only in the title set during binding.
        switch (viewType) {
            case TYPE_STATUS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_status, parent, false);

                holder = new OrderDetailStatusViewHolder(view, mItemClickListener);
                break;
            case TYPE_HEADER_ADDRESS:
            case TYPE_HEADER_PRODUCT:
            case TYPE_HEADER_INFO:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_section_header, parent, false);

                holder = new OrderDetailSectionHeaderViewHolder(view, mItemClickListener);
                break;
            case TYPE_ADDRESS:
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_order_submit_address, parent, false);
                holder = new OrderSubmitAddressViewHolder(view, mItemClickListener);
                break;
            case TYPE_PRODUCT:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_detail_product, parent, false);

                holder = new OrderDetailProductViewHolder(view, mItemClickListener);
                break;

            case TYPE_FARE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_detail_fare, parent, false);

                holder = new OrderDetailFareViewHolder(view, mItemClickListener);
                break;
            case TYPE_INFORMATION:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_detail_information, parent, false);

                // The information holder also takes the context at construction, unlike the
                // status, address, product and fare holders.
                holder = new OrderDetailInformationViewHolder(view, mItemClickListener, mContext);
                break;
            case TYPE_TRADE_CODE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_trade_code, parent, false);
                holder = new OrderTradeCodeViewHolder(view, mItemClickListener, mContext);
                break;
            // Reached only for type 0, which getItemViewType returns for a position past size + 7;
            // an empty View gives RecyclerView a non-null holder, and onBindViewHolder has no case
            // for it, so the row stays blank.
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

        // Re-derives the type from the position rather than reading it from the holder, so each
        // cast below holds only while getItemViewType returns the same type RecyclerView used to
        // create this holder.
        switch (getItemViewType(position)) {
            case TYPE_STATUS:
                OrderDetailStatusViewHolder statusViewHolder = (OrderDetailStatusViewHolder) holder;
                statusViewHolder.bind(mContext, mOrder);
                break;
            case TYPE_HEADER_ADDRESS:
                OrderDetailSectionHeaderViewHolder sectionHeaderViewHolder =
                        (OrderDetailSectionHeaderViewHolder) holder;

                // Section titles are fixed strings: shipping address here, product details and
                // order information further down.
                sectionHeaderViewHolder.bind("收货地址");
                break;
            case TYPE_HEADER_PRODUCT:
                OrderDetailSectionHeaderViewHolder productSectionHeaderVH =
                        (OrderDetailSectionHeaderViewHolder) holder;

                productSectionHeaderVH.bind("商品详情");
                break;
            case TYPE_PRODUCT:
                // Products start after the five fixed rows above them; with three products,
                // positions 5, 6 and 7 bind list indices 0, 1 and 2.
                OrderProduct product = mProducts.get(position - 5);
                OrderDetailProductViewHolder productVH = (OrderDetailProductViewHolder) holder;
                productVH.bind(mContext, product);

                break;
            case TYPE_HEADER_INFO:
                OrderDetailSectionHeaderViewHolder infoSectionHeaderVH =
                        (OrderDetailSectionHeaderViewHolder) holder;
                infoSectionHeaderVH.bind("订单信息");
                break;
            case TYPE_FARE:
                OrderDetailFareViewHolder fareVH = (OrderDetailFareViewHolder) holder;
                fareVH.bind(mContext, mOrder);
                break;
            case TYPE_ADDRESS:
                OrderSubmitAddressViewHolder addressVH = (OrderSubmitAddressViewHolder) holder;
                // Passes the fixed contact-the-buyer text along with the order.
                addressVH.bind(mContext, mOrder, "联系买家");
                break;
            case TYPE_INFORMATION:
                OrderDetailInformationViewHolder informationViewHolder =
                        (OrderDetailInformationViewHolder) holder;
                informationViewHolder.bind(mContext, mOrder);
                break;
            case TYPE_TRADE_CODE:
                OrderTradeCodeViewHolder tradeCodeViewHolder = (OrderTradeCodeViewHolder) holder;
                tradeCodeViewHolder.bind(mContext, mOrder, false);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Eight fixed rows plus one per product; an empty product list still gives eight rows,
        // with the fare row at position 5.
        return mProducts.size() + 8;
    }

    @Override
    public int getItemViewType(int position) {
        int size = mProducts.size();

        int type = 0;
        // Worked example with two products: 0 status, 1 trade code, 2 address header, 3 address, 4
        // product header, 5 and 6 products, 7 fare, 8 information header, 9 information, matching
        // a count of 10.
        if (position == 0) {
            type = TYPE_STATUS;
        } else if (position == 1) {
            type = TYPE_TRADE_CODE;
        } else if (position == 2) {
            type = TYPE_HEADER_ADDRESS;
        } else if (position == 3) {
            type = TYPE_ADDRESS;
        } else if (position == 4) {
            type = TYPE_HEADER_PRODUCT;
        } else if (position >= 5 && position < size + 5) {
            // The upper bound is exclusive, so the row right after the last product falls through
            // to the fare branch.
            type = TYPE_PRODUCT;
        } else if (position == size + 5) {
            type = TYPE_FARE;
        } else if (position == size + 6) {
            type = TYPE_HEADER_INFO;
        } else if (position == size + 7) {
            type = TYPE_INFORMATION;
        }
        // Stays 0 only for positions beyond size + 7, which getItemCount keeps outside the list.
        return type;
    }
}
