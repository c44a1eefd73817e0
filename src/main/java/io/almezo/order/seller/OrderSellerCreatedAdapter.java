/*
 * Feeds a RecyclerView that shows one order to its seller as a fixed sequence of rows: status, an
 * address header and the address, a product header, one row per product, then fare, an information
 * header and the information. getItemViewType maps each position to one of eight row types using
 * only the product count. onCreateViewHolder inflates the matching layout and holder.
 * onBindViewHolder binds each holder either to the shared Order or to its product from the list.
 * Every holder receives the click listener that is current when it is created.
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
import io.almezo.order.submit.OrderSubmitAddressViewHolder;

import java.util.ArrayList;

public class OrderSellerCreatedAdapter extends RecyclerView.Adapter {
    /**
     * Row type codes returned by getItemViewType. None of them is 0, which getItemViewType returns
     * for positions outside the layout and which onCreateViewHolder turns into an empty view.
     */
    private static final int TYPE_STATUS = 1;
    private static final int TYPE_HEADER_ADDRESS = 2;
    private static final int TYPE_ADDRESS = 3;
    private static final int TYPE_HEADER_PRODUCT = 4;
    private static final int TYPE_PRODUCT = 5;
    private static final int TYPE_FARE = 6;
    private static final int TYPE_HEADER_INFO = 7;
    private static final int TYPE_INFORMATION = 8;


    public static final String TAG = OrderSellerCreatedAdapter.class.getSimpleName();

    private Context mContext;
    private Order mOrder;

    /**
     * Products in display order. Its size sets both the item count and where every row after the
     * products falls, so it must be non-null and must not change size without the RecyclerView
     * being notified.
     */
    private ArrayList<OrderProduct> mProducts;
    private ItemClickListener mItemClickListener;

    /**
     * Keeps the list reference as given, so later changes to that list show up in getItemCount and
     * getItemViewType.
     */
    public OrderSellerCreatedAdapter(Context context, Order order, ArrayList<OrderProduct> products) {
        mContext = context;
        mProducts = products;
        mOrder = order;
    }

    /**
     * Swaps the order read by the status, address, fare and information rows. Nothing here
     * notifies the RecyclerView, so only rows bound afterwards show the new order.
     */
    public void setOrder(Order order) {
        mOrder = order;
    }

    /**
     * The listener is handed to each holder in onCreateViewHolder, so it must be set before the
     * first holders are created; holders made earlier keep the listener they got.
     */
    public void setItemClickListener(ItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    /**
     * Chooses the layout and holder class for a view type. Each holder is built with the current
     * listener, and the information holder also gets the adapter's Context.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_STATUS:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_status, parent, false);
                viewHolder = new OrderDetailStatusViewHolder(itemView, mItemClickListener);
                break;
            case TYPE_PRODUCT:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_product, parent, false);
                viewHolder = new OrderDetailProductViewHolder(itemView, mItemClickListener);
                break;
            case TYPE_INFORMATION:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_information, parent, false);
                viewHolder = new OrderDetailInformationViewHolder(itemView, mItemClickListener,mContext);
                break;
            case TYPE_HEADER_ADDRESS:
            // All three section headers share one layout and holder class; onBindViewHolder gives
            // each its own title.
            case TYPE_HEADER_PRODUCT:
            case TYPE_HEADER_INFO:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_section_header, parent, false);
                viewHolder = new OrderDetailSectionHeaderViewHolder(itemView, mItemClickListener);
                break;
            case TYPE_ADDRESS:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_submit_address, parent, false);
                viewHolder = new OrderSubmitAddressViewHolder(itemView, mItemClickListener);
                break;
            case TYPE_FARE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_fare, parent, false);
                viewHolder = new OrderDetailFareViewHolder(itemView, mItemClickListener);
                break;
            default:
                // Reached only for type 0, which covers positions outside the layout. It yields a
                // bare View with an anonymous holder, and no bind case applies to it.
                itemView = new View(mContext);
                viewHolder = new RecyclerView.ViewHolder(itemView) {
                };
                break;

        }
        return viewHolder;
    }

    /**
     * Binds by the position's view type and casts the holder to the class onCreateViewHolder made
     * for that type. Order-level rows read mOrder, and header rows get a fixed title.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_STATUS:
                OrderDetailStatusViewHolder statusViewHolder = (OrderDetailStatusViewHolder) holder;
                statusViewHolder.bind(mContext,mOrder);
                break;
            case TYPE_PRODUCT:
                // Product rows start at position 4, after the status, address header, address and
                // product header. With two products, positions 4 and 5 map to list indices 0 and
                // 1.
                OrderProduct product = mProducts.get(position - 4);
                OrderDetailProductViewHolder productVH = (OrderDetailProductViewHolder) holder;
                productVH.bind(mContext,product);
                break;
            case TYPE_INFORMATION:
                OrderDetailInformationViewHolder infoVH = (OrderDetailInformationViewHolder) holder;
                infoVH.bind(mContext,mOrder);
                break;
            case TYPE_FARE:
                OrderDetailFareViewHolder fareVH = (OrderDetailFareViewHolder) holder;
                fareVH.bind(mContext,mOrder);
                break;
            case TYPE_ADDRESS:
                OrderSubmitAddressViewHolder addressVH = (OrderSubmitAddressViewHolder) holder;
                // The address row is bound with a fixed label text along with the order.
                addressVH.bind(mContext,mOrder,"联系买家");
                break;
            case TYPE_HEADER_INFO:
                ((OrderDetailSectionHeaderViewHolder) holder).bind("订单信息");
                break;
            case TYPE_HEADER_PRODUCT:
                ((OrderDetailSectionHeaderViewHolder) holder).bind("商品详情");
                break;
            case TYPE_HEADER_ADDRESS:
                ((OrderDetailSectionHeaderViewHolder) holder).bind("收货地址");
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Seven fixed rows plus one per product: four rows before the products and three after
        // them. Two products give 9 items.
        return 3 + mProducts.size() + 4;
    }

    /**
     * Positions are laid out from the top: 0 status, 1 address header, 2 address, 3 product
     * header, then the products, then fare, info header and info. With two products, fare is at 6,
     * the info header at 7 and info at 8.
     */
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
        } else if (position >= 4 && position < 4 + mProducts.size()) {
            return TYPE_PRODUCT;
        } else if (position == 4 + mProducts.size()) {
            return TYPE_FARE;
        } else if (position == 4 + mProducts.size() + 1) {
            return TYPE_HEADER_INFO;
        } else if (position == 4 + mProducts.size() + 2) {
            return TYPE_INFORMATION;
        }
        // Only positions past the last information row reach here.
        return 0;
    }

}
