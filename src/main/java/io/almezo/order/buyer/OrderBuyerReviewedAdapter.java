/*
 * Presents a reviewed order as a RecyclerView list. From top to bottom it shows order status, a
 * shipping (express) row, an address header and address, a products header and one row per
 * product, fare, an information header and information. getItemViewType derives the row kind from
 * the position and the product count. onCreateViewHolder inflates the layout and holder for that
 * kind, and onBindViewHolder binds it to mOrder or to one OrderProduct.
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
import io.almezo.order.shared.OrderExpressViewHolder;
import io.almezo.order.submit.OrderSubmitAddressViewHolder;

import java.util.ArrayList;

public class OrderBuyerReviewedAdapter extends RecyclerView.Adapter {

    public static final String TAG = "OrderSellerCanceledAdapter";

    /**
     * Given to each holder as it is constructed, so it only takes effect for holders created after
     * setItemClickListener is called.
     */
    private ItemClickListener mItemClickListener;

    private Context mContext;
    private Order mOrder;
    /**
     * Holds the caller's list itself. Its size decides where the fare and information rows fall
     * and how many rows exist, and it must be non-null.
     */
    private ArrayList<OrderProduct> mProducts;

    /**
     * Type ids 1 to 9; getItemViewType returns 0 past the last row, which only the default branch
     * handles.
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

    public OrderBuyerReviewedAdapter(Context context, Order order, ArrayList<OrderProduct> products){
        this.mContext = context;
        this.mProducts = products;
        this.mOrder = order;
    }

    /**
     * Changes the reference for future binds; rows already shown stay stale until the adapter is
     * notified of a change.
     */
    public void setOrder (Order order){
        this.mOrder = order;
    }

    public void setItemClickListener (ItemClickListener listener){
        mItemClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // The status row uses the general order status layout here rather than a refund status
        // one. Each case fixes the holder class that onBindViewHolder casts to.
        switch (viewType){
            case TYPE_STATUS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_status, parent, false);
                holder = new OrderDetailStatusViewHolder(view, mItemClickListener);
                break;
            // All three headers are built from one layout and holder and differ only by the title
            // bound later.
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
            // The express holder, like the information holder, also receives mContext at
            // construction.
            case TYPE_EXPRESS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_express, parent, false);
                holder = new OrderExpressViewHolder(view, mItemClickListener, mContext);
                break;
            case TYPE_FARE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_fare, parent, false);
                holder = new OrderDetailFareViewHolder(view, mItemClickListener);
                break;
            case TYPE_INFORMATION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_information, parent, false);
                holder = new OrderDetailInformationViewHolder(view, mItemClickListener, mContext);
                break;
            // Builds an empty placeholder view for type 0 or any unknown id; nothing is bound into
            // it.
            default:
                view = new View(mContext);
                holder = new RecyclerView.ViewHolder(view) { };
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type comes from the position again, so the casts below hold only while the mapping
        // is unchanged between create and bind.
        int type = getItemViewType(position);
        OrderDetailStatusViewHolder statusVH;
        OrderSubmitAddressViewHolder addressVH;
        OrderDetailProductViewHolder productVH;
        OrderDetailSectionHeaderViewHolder sectionHeaderVH;
        OrderDetailFareViewHolder fareVH;
        OrderDetailInformationViewHolder infoVH;
        OrderProduct product;
        OrderExpressViewHolder expressVH;

        switch (type){
            case TYPE_STATUS:
                statusVH = (OrderDetailStatusViewHolder) holder;
                statusVH.bind(mContext, mOrder);
                break;
            case TYPE_ADDRESS:
                addressVH = (OrderSubmitAddressViewHolder) holder;
                // The address holder gets a fixed label string for its contact action.
                addressVH.bind(mContext, mOrder, "联系卖家");
                break;
            case TYPE_PRODUCT:
                // Products begin after the five fixed rows. Position 6 reads index 1.
                product = mProducts.get(position - 5);
                productVH = (OrderDetailProductViewHolder) holder;
                productVH.bind(mContext, product);
                break;
            case TYPE_HEADER_ADDRESS:
                sectionHeaderVH = (OrderDetailSectionHeaderViewHolder) holder;
                sectionHeaderVH.bind("收货地址");
                break;
            case TYPE_HEADER_PRODUCT:
                sectionHeaderVH = (OrderDetailSectionHeaderViewHolder) holder;
                sectionHeaderVH.bind("商品详情");
                break;
            case TYPE_FARE:
                fareVH = (OrderDetailFareViewHolder) holder;
                fareVH.bind(mContext, mOrder);
                break;
            case TYPE_HEADER_INFO:
                sectionHeaderVH = (OrderDetailSectionHeaderViewHolder) holder;
                sectionHeaderVH.bind("订单信息");
                break;
            case TYPE_INFORMATION:
                infoVH = (OrderDetailInformationViewHolder) holder;
                infoVH.bind(mContext, mOrder);
                break;
            // The express row is bound from the whole order rather than from a single product.
            case TYPE_EXPRESS:
                expressVH = (OrderExpressViewHolder) holder;
                expressVH.bind(mContext, mOrder);
                break;
        }
    }


    @Override
    public int getItemCount() {
        // Eight fixed rows plus the products. Zero products give 8 rows, with fare at position 5.
        return mProducts.size() + 8;
    }


    @Override
    public int getItemViewType(int position) {
        // Fixed rows take positions 0 to 4. With three products, 5 to 7 are products, 8 is fare, 9
        // is the information header and 10 is information, the final index of 11 rows.
        if(position == 0)
            return TYPE_STATUS;
        // Position 1 is the express row in this adapter.
        if (position == 1)
            return TYPE_EXPRESS;
        else if(position == 2)
            return TYPE_HEADER_ADDRESS;
        else if(position == 3)
            return TYPE_ADDRESS;
        else if(position == 4)
            return TYPE_HEADER_PRODUCT;
        else if(position >= 5 && position < mProducts.size() + 5)
            return TYPE_PRODUCT;
        else if(position == mProducts.size() + 5)
            return TYPE_FARE;
        else if(position == mProducts.size() + 6)
            return TYPE_HEADER_INFO;
        else if(position == mProducts.size() + 7)
            return TYPE_INFORMATION;
        else
            return 0;
    }


}
