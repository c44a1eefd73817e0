/*
 * Lays out an order with its refund status and refund detail for the seller as one RecyclerView
 * list: refund status first, then refund detail, address header and address, product header, one
 * row per product, fare, information header and information last. Positions flow through
 * getItemViewType to a type constant, onCreateViewHolder builds the holder for that constant from
 * its layout, and onBindViewHolder binds it with the shared Order or with the product found by
 * subtracting 5 from the position. The eight fixed rows are counted separately in getItemCount,
 * getItemViewType and onBindViewHolder, so these three must be kept consistent with each other.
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
 * 商家信息，退款完成
 */
public class OrderSellerRefundFinishedAdapter extends RecyclerView.Adapter {

    public static final String TAG = "OrderBuyerRefundFinishedAdapter";

    /**
     * Used for every bind call, for the information holder's constructor and for the empty
     * placeholder view.
     */
    private Context mContext;

    /**
     * Every id is non-zero and unique, since 0 marks a position getItemViewType could not match
     * and onCreateViewHolder treats it as the placeholder case.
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
     * The caller's list itself, not a copy; changing it alters getItemCount, and RecyclerView sees
     * that only after a notify call on this adapter.
     */
    private ArrayList<OrderProduct> mProducts;
    /**
     * Read only when a holder is constructed, so setting it after the first layout leaves existing
     * holders with the earlier value.
     */
    private ItemClickListener mItemClickListener;

    private Order mOrder;

    /**
     * No argument is validated; getItemCount calls size() on the product list directly.
     */
    public OrderSellerRefundFinishedAdapter(Context context, Order order,
                                            ArrayList<OrderProduct> products) {
        mContext = context;
        mProducts = products;
        mOrder = order;
    }

    /**
     * Swaps the order reference but triggers no rebind, so rows already shown keep the old order's
     * data until bound again.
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
        // Maps each type to its layout and holder; the address, product and information headers
        // reuse one section header layout and holder.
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
            // Only the information holder receives the context at construction; the refund detail
            // holder below gets it at bind time.
            case TYPE_INFORMATION:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_detail_information, parent, false);

                holder = new OrderDetailInformationViewHolder(view, mItemClickListener, mContext);
                break;
            case TYPE_REFUN_DETAIL:
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_order_refun_detail, parent, false);

                holder = new OrderRefundDetailViewHolder(view, mItemClickListener);
                break;
            // An unknown type, which in practice is 0 from an out-of-range position, gets a bare
            // View so a holder is still returned.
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

        // Uses getItemViewType(position) rather than the holder's own type, so the casts rely on
        // that mapping having been the same when the holder was created.
        switch (getItemViewType(position)) {
            case TYPE_STATUS:
                OrderDetailRefundStatusViewHolder statusViewHolder = (OrderDetailRefundStatusViewHolder) holder;
                statusViewHolder.bind(mContext, mOrder);
                break;
            case TYPE_HEADER_ADDRESS:
                OrderDetailSectionHeaderViewHolder sectionHeaderViewHolder =
                        (OrderDetailSectionHeaderViewHolder) holder;

                // Fixed section titles for shipping address, product details and order information
                // are set here and in the two header cases below.
                sectionHeaderViewHolder.bind("收货地址");
                break;
            case TYPE_HEADER_PRODUCT:
                OrderDetailSectionHeaderViewHolder productSectionHeaderVH =
                        (OrderDetailSectionHeaderViewHolder) holder;

                productSectionHeaderVH.bind("商品详情");
                break;
            case TYPE_PRODUCT:
                // Product rows begin at position 5; with four products, positions 5 to 8 bind
                // indices 0 to 3 and the fare row moves to position 9.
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
                // Supplies the fixed contact-the-buyer text together with the order.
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
        // Always eight rows more than the product count; with no products the list is exactly the
        // eight fixed rows.
        return mProducts.size() + 8;
    }

    @Override
    public int getItemViewType(int position) {
        int size = mProducts.size();

        int type = 0;
        // Example with three products: 0 refund status, 1 refund detail, 2 address header, 3
        // address, 4 product header, 5 to 7 products, 8 fare, 9 information header, 10
        // information, giving a count of 11.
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
            // The product range ends before size + 5, which is why the fare row sits immediately
            // after the last product.
            type = TYPE_PRODUCT;
        } else if (position == size + 5) {
            type = TYPE_FARE;
        } else if (position == size + 6) {
            type = TYPE_HEADER_INFO;
        } else if (position == size + 7) {
            type = TYPE_INFORMATION;
        }
        // Left at 0 only for a position greater than size + 7, which lies outside getItemCount.
        return type;
    }
}
