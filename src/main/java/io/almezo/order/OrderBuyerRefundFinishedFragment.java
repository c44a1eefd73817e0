/*
 * Shows a buyer's order whose refund has finished, as a list with no actions of its own. The order
 * ID from newInstance is read in onCreate, and onCreateView binds the list and calls getData,
 * which fetches the order and then its products before making the content visible. The bottom
 * action layout is hidden and no menu items are added, so the only interactions are an item click
 * on address_edit_btn, which opens a chat with the order's shop, and back, which sends the order
 * back intent.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.models.OrderProductList;
import io.almezo.order.buyer.OrderBuyerRefundFinishedAdapter;

import java.util.ArrayList;

public class OrderBuyerRefundFinishedFragment extends BaseFragment implements
        ItemClickListener {

    public static final String TAG = "OrderBuyerRefundFragment";

    /**
     * Created once in onCreate and passed to the adapter; getData clears and refills this same
     * list rather than replacing it.
     */
    private ArrayList<OrderProduct> mProducts;
    /**
     * Null until getOrder succeeds; the adapter and the chat intent read the order from this
     * field.
     */
    private Order mOrder;

    private RecyclerView mRecyclerView;
    private OrderBuyerRefundFinishedAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private View mActionLayout;
    private TextView mActionButton;
    private View mRealLayout;
    /**
     * Read from the "OrderID" argument; both requests in getData are keyed by it.
     */
    private String mOrderID;
    private NumberPicker expressPicker;

    public OrderBuyerRefundFinishedFragment() {
    }

    /**
     * Stores the ID under "OrderID", the key onCreate reads; a null or empty ID means getData
     * requests nothing.
     */
    public static OrderBuyerRefundFinishedFragment newInstance(String orderID) {
        OrderBuyerRefundFinishedFragment fragment = new OrderBuyerRefundFinishedFragment();

        Bundle args = new Bundle();
        args.putString("OrderID", orderID);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getTitle() {
        return "订单详情";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments mOrderID stays null, and getData skips both requests.
            mOrderID = getArguments().getString("OrderID");
        }

        mProducts = new ArrayList<>();
        // mOrder is null at this point, so the adapter starts without an order until setOrder is
        // called from getData.
        mAdapter = new OrderBuyerRefundFinishedAdapter(getContext(), mOrder,
                mProducts);
    }

    @Override
    public boolean onBackClicked() {
        // Back sends the order back intent through startIntent and always returns true.
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The options menu is enabled even though onCreateOptionsMenu below inflates no menu of
        // its own.
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_order_all, container,
                false);
        bindViews(rootView);
        attachListeners();
        // The load runs on each onCreateView, so a recreated view fetches the order and products
        // again.
        getData();
        return rootView;
    }

    private void bindViews(View rootView) {
        mRecyclerView = (RecyclerView) rootView
                .findViewById(R.id.recyclerView);
        mActionLayout = rootView.findViewById(R.id.action_layout);
        mActionButton = (TextView) rootView.findViewById(R.id.action_btn);
        mRealLayout = rootView.findViewById(R.id.real_layout);
        // setupViews uses the fields assigned above, so it has to come after them.
        setupViews();
    }

    private void setupViews() {
        // This screen offers no bottom action, so the action layout is hidden.
        mActionLayout.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    private void attachListeners() {
        mAdapter.setItemClickListener(this);
    }

    private void getData() {

        // An empty or null ID means no request is sent and this method never makes the content
        // visible.
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID,
                    new AlmezoApiHandler<Order>() {
                        @Override
                        public void onSuccess(int statusCode, Order response) {
                            mOrder = response;
                            mAdapter.setOrder(mOrder);
                            mAdapter.notifyDataSetChanged();

                            // The product request starts only after the order has loaded, so the
                            // adapter already has its order when rows arrive. A failure at either
                            // step shows a toast and leaves the content hidden.
                            AlmezoVolleyClient
                                    .with(OrderBuyerRefundFinishedFragment.this)
                                    .getOrderProducts(
                                            mOrderID,
                                            new AlmezoApiHandler<OrderProductList>() {
                                                @Override
                                                public void onSuccess(
                                                        int statusCode,
                                                        OrderProductList response) {
                                                    // Clearing first means a repeated callback replaces
                                                    // the rows instead of appending a second copy.
                                                    mProducts.clear();
                                                    mProducts
                                                            .addAll(response.items);
                                                    mAdapter.notifyDataSetChanged();
                                                    // The content is shown only after both the order and
                                                    // its products have loaded.
                                                    mRealLayout
                                                            .setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onFailure(
                                                        int statusCode,
                                                        String response) {
                                                    // The response may arrive after the fragment has
                                                    // left its activity; the toast is skipped then.
                                                    if (getActivity() != null) {
                                                        Toast.makeText(getActivity(), "订单加载失败",
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "订单加载失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu resource is inflated here, so this screen contributes no options items.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection is passed to the super implementation.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only clicks on the address_edit_btn view react, starting a chat intent with the shop's
        // apiId under "ShopID".
        if (view.getId() == R.id.address_edit_btn) {
            Intent intent = new Intent("io.almezo.order.in.chat");
            intent.putExtra("ShopID", mOrder.shop.apiId);
            startIntent(intent);
        }

    }



}
