/*
 * Lays out a confirmed order as a single scrolling list: a status row, an express row, an address
 * header and address row, a product header with one row per product, then the fare, an information
 * header and the information row. Because the express row takes position 1, every row from the
 * address header onward sits one position later than in the layouts that have no express row.
 * getItemViewType derives the type from the position and the product count. onCreateViewHolder
 * builds the matching layout and holder, and onBindViewHolder casts the holder back and binds the
 * shared order, one product or a fixed title.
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

public class OrderBuyerConfirmedAdapter extends RecyclerView.Adapter {
    public static final String TAG = "OrderBuyerConfirmedAdapter";
    private Context mContext;
    private Order mOrder;
    /**
     * Stored by reference, not copied. Its size sets the row count and the position of every row
     * after the products, so it must be non-null, and any change to it moves those rows.
     */
    private ArrayList<OrderProduct> mProducts;
    /**
     * Given to each holder when it is constructed, so holders that already exist keep the listener
     * that was set when they were created.
     */
    private ItemClickListener mItemClickListener;

    /**
     * TYPE_EXPRESS adds a ninth kind of row. The id 0 is not used here; getItemViewType returns it
     * for positions beyond the layout.
     */
    private static final int TYPE_STATUS = 1,
                             TYPE_HEADER_ADDRESS = 2,
                             TYPE_ADDRESS = 3,
                             TYPE_HEADER_PRODUCT = 4,
                             TYPE_PRODUCT = 5,
                             TYPE_FARE = 6,
                             TYPE_HEADER_INFO = 7,
                             TYPE_INFORMATION = 8,
                             TYPE_EXPRESS = 9;

    public OrderBuyerConfirmedAdapter(Context context, Order order, ArrayList<OrderProduct> products) {
        mContext = context;
        mProducts = products;
        mOrder = order;
    }

    /**
     * Replaces only the reference. Bound rows keep their old content until RecyclerView rebinds
     * them, for example after the caller sends a notify call.
     */
    public void setOrder(Order order) {
        mOrder = order;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * The three section headers share one layout and holder class, so a header holder recycled
     * between sections gets its title again on each bind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        switch (viewType) {
            case TYPE_STATUS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_status, parent, false);
                vh = new OrderDetailStatusViewHolder(v, mItemClickListener);
                break;
            case TYPE_HEADER_PRODUCT:
            case TYPE_HEADER_ADDRESS:
            case TYPE_HEADER_INFO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_section_header, parent, false);
                vh = new OrderDetailSectionHeaderViewHolder(v, mItemClickListener);
                break;
            case TYPE_ADDRESS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_submit_address, parent, false);
                vh = new OrderSubmitAddressViewHolder(v, mItemClickListener);
                break;
            case TYPE_PRODUCT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_product, parent, false);
                vh = new OrderDetailProductViewHolder(v, mItemClickListener);
                break;
            case TYPE_FARE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_fare, parent, false);
                vh = new OrderDetailFareViewHolder(v, mItemClickListener);
                break;
            case TYPE_INFORMATION:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_information, parent, false);
                vh = new OrderDetailInformationViewHolder(v, mItemClickListener, mContext);
                break;
            // Like the information holder, the express holder receives mContext at construction.
            // The other holders get a context only when bound.
            case TYPE_EXPRESS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_express, parent, false);
                vh = new OrderExpressViewHolder(v, mItemClickListener, mContext);
                break;
            // Only type 0 lands here, meaning a position outside the computed layout. A plain View
            // gives RecyclerView a holder, and no bind case touches it.
            default:
                v = new View(mContext);
                vh = new RecyclerView.ViewHolder(v) { };
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts assume onCreateViewHolder built the matching holder class for the same type
        // id. If the two switches disagree, a ClassCastException is thrown here.
        switch (getItemViewType(position)) {
            case TYPE_STATUS:
                OrderDetailStatusViewHolder statusViewHolder = (OrderDetailStatusViewHolder) holder;
                statusViewHolder.bind(mContext, mOrder);
                break;
            case TYPE_HEADER_ADDRESS:
                OrderDetailSectionHeaderViewHolder addressHeaderVH = (OrderDetailSectionHeaderViewHolder) holder;
                addressHeaderVH.bind("收货地址");
                break;
            case TYPE_ADDRESS:
                OrderSubmitAddressViewHolder addressVH = (OrderSubmitAddressViewHolder) holder;
                addressVH.bind(mContext, mOrder, "联系卖家");
                break;
            case TYPE_HEADER_PRODUCT:
                OrderDetailSectionHeaderViewHolder productHeaderVH = (OrderDetailSectionHeaderViewHolder) holder;
                productHeaderVH.bind("商品详情");
                break;
            case TYPE_PRODUCT:
                // Five fixed rows, including the express row, come before the products, so the
                // offset is 5, not 4. With three products, positions 5, 6 and 7 map to indexes 0,
                // 1 and 2.
                OrderProduct product = mProducts.get(position - 5);
                OrderDetailProductViewHolder productVH = (OrderDetailProductViewHolder) holder;
                productVH.bind(mContext, product);
                break;
            case TYPE_FARE:
                OrderDetailFareViewHolder fareVH = (OrderDetailFareViewHolder) holder;
                fareVH.bind(mContext, mOrder);
                break;
            case TYPE_HEADER_INFO:
                OrderDetailSectionHeaderViewHolder infoHeaderVH = (OrderDetailSectionHeaderViewHolder) holder;
                infoHeaderVH.bind("订单信息");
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
        // Eight fixed rows plus one per product. Three products give 11 rows.
        return (mProducts.size() + 8);
    }

    @Override
    public int getItemViewType(int position) {
        // With three products: 0 status, 1 express, 2 address header, 3 address, 4 product header,
        // 5 to 7 products, 8 fare, 9 information header, 10 information. This chain, the 5 in
        // onBindViewHolder and the 8 in getItemCount must change together.
        return (
                position == 0 ? TYPE_STATUS :
                position == 1 ? TYPE_EXPRESS :
                position == 2 ? TYPE_HEADER_ADDRESS :
                position == 3 ? TYPE_ADDRESS :
                position == 4 ? TYPE_HEADER_PRODUCT :
                position >= 5 && position < mProducts.size() + 5 ? TYPE_PRODUCT :
                position == mProducts.size() + 5 ? TYPE_FARE :
                position == mProducts.size() + 6 ? TYPE_HEADER_INFO :
                position == mProducts.size() + 7 ? TYPE_INFORMATION : 0
            );
    }
}
