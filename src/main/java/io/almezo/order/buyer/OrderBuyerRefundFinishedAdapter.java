/*
 * Shows one order whose refund has finished as a scrolling list of rows. The rows are: refund
 * status, refund detail, an address header and address, a products header and one row per product,
 * a fare row, then an information header and information. getItemViewType maps each position to a
 * row type. onCreateViewHolder inflates the matching layout and holder for that type, and
 * onBindViewHolder fills it from the shared mOrder or from one entry of mProducts. The click
 * listener is passed to each holder when it is created.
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

public class OrderBuyerRefundFinishedAdapter extends RecyclerView.Adapter {

    public static final String TAG = "OrderBuyerRefundFinishedAdapter";

    /**
     * Handed to each holder's constructor in onCreateViewHolder, so setItemClickListener must run
     * before the RecyclerView first creates holders; holders made earlier keep the old value.
     */
    private ItemClickListener mItemClickListener;

    private Context mContext;
    private Order mOrder;
    /**
     * Kept as the reference the caller passed, not copied. Its size sets the row count and the
     * positions of every row after the products, so it must not be null.
     */
    private ArrayList<OrderProduct> mProducts;

    /**
     * Row type ids run from 1 to 9. The value 0, returned by getItemViewType for positions past
     * the end, falls to the default branch of onCreateViewHolder.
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

    public OrderBuyerRefundFinishedAdapter(Context context, Order order, ArrayList<OrderProduct> products){
        this.mContext = context;
        this.mProducts = products;
        this.mOrder = order;
    }

    /**
     * Only swaps the reference. Rows already on screen show the old order until the RecyclerView
     * is told to rebind them, for example through notifyDataSetChanged.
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
        // Each type id gets its own layout and holder class. onBindViewHolder later casts the
        // holder to the class chosen here, so the two switches must stay in step.
        switch (viewType){
            case TYPE_STATUS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_refun_status, parent, false);
                holder = new OrderDetailRefundStatusViewHolder(view, mItemClickListener);
                break;
            // The three section headers share one layout and holder; onBindViewHolder tells them
            // apart only by the title text it binds.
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
            case TYPE_REFUN_DETAIL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_refun_detail, parent, false);
                holder = new OrderRefundDetailViewHolder(view, mItemClickListener);
                break;
            case TYPE_FARE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_fare, parent, false);
                holder = new OrderDetailFareViewHolder(view, mItemClickListener);
                break;
            case TYPE_INFORMATION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_information, parent, false);
                holder = new OrderDetailInformationViewHolder(view, mItemClickListener, mContext);
                break;
            // Reached only for type 0, or any id not listed above, and yields an empty placeholder
            // view that onBindViewHolder never binds.
            default:
                view = new View(mContext);
                holder = new RecyclerView.ViewHolder(view) { };
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is derived again from the position rather than read from the holder. This is
        // consistent only while getItemViewType gives the same answer at creation and at binding.
        int type = getItemViewType(position);
        OrderDetailRefundStatusViewHolder refundStatusVH;
        OrderSubmitAddressViewHolder addressVH;
        OrderDetailProductViewHolder productVH;
        OrderDetailSectionHeaderViewHolder sectionHeaderVH;
        OrderDetailFareViewHolder fareVH;
        OrderDetailInformationViewHolder infoVH;
        OrderRefundDetailViewHolder refunDetailVH;
        OrderProduct product;

        switch (type){
            case TYPE_STATUS:
                refundStatusVH = (OrderDetailRefundStatusViewHolder) holder;
                refundStatusVH.bind(mContext, mOrder);
                break;
            case TYPE_ADDRESS:
                addressVH = (OrderSubmitAddressViewHolder) holder;
                // The address holder also receives a fixed label string for its contact action.
                addressVH.bind(mContext, mOrder, "联系卖家");
                break;
            case TYPE_PRODUCT:
                // Product rows start after five fixed rows. With three products, positions 5, 6
                // and 7 read indexes 0, 1 and 2.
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
            case  TYPE_REFUN_DETAIL:
                refunDetailVH = (OrderRefundDetailViewHolder) holder;
                // false is passed as the third argument; the refunding adapter passes true for the
                // same row.
                refunDetailVH.bind(mContext, mOrder, false);
                break;
        }
    }


    @Override
    public int getItemCount() {
        // Eight fixed rows plus one per product. With no products the count is 8, and the fare row
        // then sits at position 5, right after the products header.
        return mProducts.size() + 8;
    }


    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 4 are fixed. Worked example with two products: 5 and 6 are products, 7 is
        // fare, 8 is the information header and 9 is information, which is the last index because
        // the count is 10.
        if(position == 0)
            return TYPE_STATUS;
        // Position 1 holds the refund detail row in this adapter.
        if (position == 1)
            return TYPE_REFUN_DETAIL;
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
