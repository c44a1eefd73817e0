/*
 * Shows a seller an order together with its refund state as one RecyclerView list: a refund status
 * row, a refund detail row, an address header and address, a product header, one row per product,
 * then fare, information header and information. getItemViewType turns a position into a type
 * constant, onCreateViewHolder inflates the layout and holder for that type, and onBindViewHolder
 * fills the holder from the shared Order or from the product at that offset. The product offset of
 * 5 and the count of eight fixed rows are repeated in getItemCount, getItemViewType and
 * onBindViewHolder, so moving any fixed row means editing all three.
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

/**
 * 商家信息，退款申请
 */
public class OrderSellerRefundApplicationAdapter extends RecyclerView.Adapter {

    public static final String TAG = "OrderBuyerRefundAdapter";

    /**
     * Supplies the context for every bind call and for the information holder's constructor, and
     * backs the placeholder view created for an unrecognised type.
     */
    private Context mContext;

    /**
     * Ids are distinct and non-zero; 0 is left free as getItemViewType's result for an unmatched
     * position.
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

    /**
     * Held by reference, so the caller's later edits change the row count without this adapter
     * notifying RecyclerView.
     */
    private ArrayList<OrderProduct> mProducts;
    /**
     * Passed into each holder at construction, so holders built before setItemClickListener runs
     * get whatever value the field held then.
     */
    private ItemClickListener mItemClickListener;

    private Order mOrder;

    /**
     * Neither argument is checked; a null product list fails on the first size() call.
     */
    public OrderSellerRefundApplicationAdapter(Context context, Order order,
                                               ArrayList<OrderProduct> products) {
        mContext = context;
        mProducts = products;
        mOrder = order;
    }

    /**
     * Replaces the order without calling any notify method; visible rows show it only when
     * RecyclerView next binds them.
     */
    public void setOrder(Order order) {
        mOrder = order;
    }
    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        View view;
        // The status row uses the refund-status layout and holder, while the three header types
        // share one section header layout and holder.
        switch (viewType) {
            case TYPE_STATUS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_refun_status, parent, false);

                holder = new OrderDetailRefundStatusViewHolder(view, mItemClickListener);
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

                holder = new OrderDetailInformationViewHolder(view, mItemClickListener, mContext);
                break;
            // The refund detail holder gets no context at construction; it receives one at bind
            // time instead.
            case TYPE_REFUN_DETAIL:
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_order_refun_detail, parent, false);

                holder = new OrderRefundDetailViewHolder(view, mItemClickListener);
                break;
            // Type 0, produced only for an out-of-range position, lands here and gets an empty
            // View that onBindViewHolder leaves untouched.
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

        // Recomputes the type from the position, so each cast holds only while getItemViewType
        // still matches the type RecyclerView used when it created this holder.
        switch (getItemViewType(position)) {
            case TYPE_STATUS:
                OrderDetailRefundStatusViewHolder statusViewHolder = (OrderDetailRefundStatusViewHolder) holder;
                statusViewHolder.bind(mContext, mOrder);
                break;
            case TYPE_HEADER_ADDRESS:
                OrderDetailSectionHeaderViewHolder sectionHeaderViewHolder =
                        (OrderDetailSectionHeaderViewHolder) holder;

                // Header titles are fixed strings for shipping address, product details and order
                // information.
                sectionHeaderViewHolder.bind("收货地址");
                break;
            case TYPE_HEADER_PRODUCT:
                OrderDetailSectionHeaderViewHolder productSectionHeaderVH =
                        (OrderDetailSectionHeaderViewHolder) holder;

                productSectionHeaderVH.bind("商品详情");
                break;
            case TYPE_PRODUCT:
                // Subtracting 5 skips the refund status, refund detail, address header, address
                // and product header rows, so position 5 binds the first product.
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
                // Passes the fixed contact-the-buyer text with the order.
                addressVH.bind(mContext, mOrder, "联系买家");
                break;
            case TYPE_INFORMATION:
                OrderDetailInformationViewHolder informationViewHolder =
                        (OrderDetailInformationViewHolder) holder;
                informationViewHolder.bind(mContext, mOrder);
                break;
            case TYPE_REFUN_DETAIL:
                OrderRefundDetailViewHolder refunDetailVH = (OrderRefundDetailViewHolder) holder;
                refunDetailVH.bind(mContext, mOrder, false);
                break;

        }
    }

    @Override
    public int getItemCount() {
        // Eight fixed rows surround the products; zero products give eight rows, with the fare row
        // at position 5.
        return mProducts.size() + 8;
    }

    @Override
    public int getItemViewType(int position) {
        int size = mProducts.size();

        int type = 0;
        // Example with one product: 0 refund status, 1 refund detail, 2 address header, 3 address,
        // 4 product header, 5 product, 6 fare, 7 information header, 8 information, for a count of
        // 9.
        if (position == 0) {
            type = TYPE_STATUS;
        } else if (position == 1) {
            type = TYPE_REFUN_DETAIL;
        } else if (position == 2) {
            type = TYPE_HEADER_ADDRESS;
        } else if (position == 3) {
            type = TYPE_ADDRESS;
        } else if (position == 4) {
            type = TYPE_HEADER_PRODUCT;
        } else if (position >= 5 && position < size + 5) {
            // The exclusive upper bound hands position size + 5 on to the fare branch.
            type = TYPE_PRODUCT;
        } else if (position == size + 5) {
            type = TYPE_FARE;
        } else if (position == size + 6) {
            type = TYPE_HEADER_INFO;
        } else if (position == size + 7) {
            type = TYPE_INFORMATION;
        }
        // Remains 0 only past size + 7, a position getItemCount never reports.
        return type;
    }
}
