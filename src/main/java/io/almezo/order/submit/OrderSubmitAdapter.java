/*
 * Fills the order-submit list with fixed rows: address at position 0, remark at 1, a section
 * header at 2, one row per basket product, then a fare row and a pay row. getItemViewType maps
 * positions to these types. onCreateViewHolder inflates the matching holder with the shared click
 * listener, and onBindViewHolder fills each holder from the address, the order or the basket.
 * setAddress and setOrder only swap the references and do not notify, so rows change only when
 * they are bound again.
 */
package io.almezo.order.submit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Address;
import io.almezo.models.Basket;
import io.almezo.models.Order;
import io.almezo.models.Product;
import io.almezo.order.R;
import io.almezo.order.shared.OrderDetailSectionHeaderViewHolder;

import java.util.ArrayList;

public class OrderSubmitAdapter extends RecyclerView.Adapter {

    public static final String TAG = "OrderSubmitAdapter";

    private static final int TYPE_ADDRESS = 1;
    private static final int TYPE_REMARK = 2;
    private static final int TYPE_HEADER = 3;
    private static final int TYPE_PRODUCT = 4;
    private static final int TYPE_FARE = 5;
    private static final int TYPE_PAY = 6;
    /**
     * Passed to each holder when it is created, so holders made before setItemClickListener keep
     * the earlier value.
     */
    private ItemClickListener mItemClickListener;
    private Context mContext;
    private Address mAddress;
    private Order mOrder;
    private ArrayList<Product> mProducts;

    public OrderSubmitAdapter(Context context, Address address, Order order) {
        mContext = context;
        mAddress = address;
        mOrder = order;
        // Read once here; the item count and all product and footer offsets use this list.
        mProducts = Basket.getProducts();
    }

    public void setAddress(Address address) {
        mAddress = address;
    }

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
            case TYPE_ADDRESS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_submit_address, parent, false);
                holder = new OrderSubmitAddressViewHolder(view,mItemClickListener);
                break;
            case TYPE_REMARK:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_submit_remark, parent, false);
                holder = new OrderSubmitRemarkViewHolder(view,mItemClickListener);
                break;
            case TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_section_header, parent, false);
                holder = new OrderDetailSectionHeaderViewHolder(view,mItemClickListener);
                break;
            case TYPE_PRODUCT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_submit_product, parent, false);
                holder = new OrderSubmitProductViewHolder(view,mItemClickListener);
                break;
            case TYPE_FARE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_submit_fare, parent, false);
                holder = new OrderSubmitFareViewHolder(view,mItemClickListener);
                break;
            case TYPE_PAY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_submit_pay, parent, false);
                holder = new OrderSubmitPayViewHolder(view,mItemClickListener);
                break;
            // Type 0, which getItemViewType returns past the last row, gets an empty placeholder
            // view instead of an exception.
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
        // Works out the type again from the position so each cast below matches the holder that
        // onCreateViewHolder made.
        int positionItemType = getItemViewType(position);
        switch (positionItemType) {
            case TYPE_ADDRESS:
                OrderSubmitAddressViewHolder addressVH = (OrderSubmitAddressViewHolder) holder;
                addressVH.bind(mContext,mAddress);
                break;
            case TYPE_REMARK:
                OrderSubmitRemarkViewHolder remarkVH = (OrderSubmitRemarkViewHolder) holder;
                remarkVH.bind(mContext,mOrder);
                break;
            case TYPE_HEADER:
                OrderDetailSectionHeaderViewHolder titleVH = (OrderDetailSectionHeaderViewHolder) holder;
                // The header type only occurs at position 2, so this check always passes.
                if (position == 2) {
                    titleVH.bind("商品详情");
                }
                break;
            case TYPE_PRODUCT:
                // Products start at position 3, e.g. with 2 products positions 3 and 4 map to
                // indexes 0 and 1.
                Product product = mProducts.get(position - 3);
                // The quantity is looked up in the basket for each product.
                int count = Basket.getCount(product);
                OrderSubmitProductViewHolder productVH = (OrderSubmitProductViewHolder) holder;
                productVH.bind(mContext, product, count);
                break;
            case TYPE_FARE:
                OrderSubmitFareViewHolder fareVH = (OrderSubmitFareViewHolder) holder;
                fareVH.bind(mContext,mOrder);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // Five fixed rows plus one per product, e.g. 2 products give 7 rows.
        return mProducts.size()+5;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 products: 0 address, 1 remark, 2 header, 3–4 products, 5 fare, 6 pay; any other
        // position gives 0.
        return position==0?TYPE_ADDRESS:
                position==1?TYPE_REMARK:
                        position==2?TYPE_HEADER:
                                (position>=3&&position<mProducts.size()+3)?TYPE_PRODUCT:
                                        (position==mProducts.size()+3)?TYPE_FARE:
                                                (position==mProducts.size()+4)?TYPE_PAY:0;
    }
}
