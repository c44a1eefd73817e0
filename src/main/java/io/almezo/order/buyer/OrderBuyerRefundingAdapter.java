/*
 * Lays out an order whose refund is still in progress as a list of rows. The rows run: refund
 * status, refund detail, an address header and address, a products header and the product rows,
 * fare, then an information header and information. getItemViewType turns a position into a row
 * type, onCreateViewHolder builds the layout and holder for that type, and onBindViewHolder fills
 * it. The shared mOrder feeds every row except the products, which read mProducts by index.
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

public class OrderBuyerRefundingAdapter extends RecyclerView.Adapter {

    public static final String TAG = "OrderBuyerRefundAdapter";

    /**
     * Passed into every holder at creation time, so it must be set before the list is first laid
     * out; later calls do not reach existing holders.
     */
    private ItemClickListener mItemClickListener;

    private Context mContext;
    private Order mOrder;
    /**
     * Stored by reference as given. Its size shifts the fare and information rows and fixes the
     * item count, so a null list cannot be used.
     */
    private ArrayList<OrderProduct> mProducts;

    /**
     * Ids 1 to 9 name the row kinds; 0 is not among them and produces the blank default holder.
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

    public OrderBuyerRefundingAdapter(Context context, Order order, ArrayList<OrderProduct> products){
        this.mContext = context;
        this.mProducts = products;
        this.mOrder = order;
    }

    /**
     * Replaces the order used by later binds only. Visible rows need the RecyclerView to be
     * notified before they reflect the new order.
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
        // The holder class chosen per type here is what the casts in onBindViewHolder expect;
        // adding a type means updating both switches and getItemViewType.
        switch (viewType){
            case TYPE_STATUS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_refun_status, parent, false);
                holder = new OrderDetailRefundStatusViewHolder(view, mItemClickListener);
                break;
            // One shared header layout and holder serves all three section headers; the bound
            // title is the only difference.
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
            // Catches type 0 from out-of-range positions and gives an empty view; no bind case
            // matches it.
            default:
                view = new View(mContext);
                holder = new RecyclerView.ViewHolder(view) { };
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputes the type from the position so each cast matches the holder built for that
        // same position.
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
                // The address row is bound with a fixed label for its contact action.
                addressVH.bind(mContext, mOrder, "联系卖家");
                break;
            case TYPE_PRODUCT:
                // The first product sits at position 5, so subtracting 5 gives its index. With one
                // product, position 5 maps to index 0.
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
                // true selects the in-progress variant of the refund detail row, where the
                // finished adapter passes false.
                refunDetailVH.bind(mContext, mOrder, true);
                break;

        }
    }


    @Override
    public int getItemCount() {
        // One row per product plus eight fixed rows. Four products give 12 rows, indexes 0 to 11.
        return mProducts.size() + 8;
    }


    @Override
    public int getItemViewType(int position) {
        // Fixed rows fill positions 0 to 4. With four products, 5 to 8 are products, 9 is fare, 10
        // is the information header and 11 is information.
        if(position == 0)
            return TYPE_STATUS;
        // Position 1 is the refund detail row.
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
