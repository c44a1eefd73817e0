/*
 * Shows the detail screen for a buyer's paid order. The order ID passed to newInstance is read in
 * onCreate, and onCreateView binds the list and calls getData, which fetches the order and, only
 * after that succeeds, its products. The order reaches the adapter through setOrder, the products
 * fill the list the adapter was built with, and then the content layout is made visible. The
 * options menu opens RefunDialog to apply for a refund, and item clicks on the address_edit_btn
 * view open a chat with the order's shop.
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
import io.almezo.order.buyer.OrderBuyerPaidAdapter;
import io.almezo.order.shared.RefunDialog;

import java.util.ArrayList;

public class OrderBuyerPaidFragment extends BaseFragment implements ItemClickListener {

    public static final String TAG = "OrderBuyerPaidFragment";

    /**
     * Created once in onCreate and given to the adapter; getData clears and refills this same list
     * object instead of replacing it, then calls notifyDataSetChanged.
     */
    private ArrayList<OrderProduct> mProducts;
    /**
     * Null until getOrder succeeds; the adapter, the refund dialog and the chat intent all take
     * the order from this field.
     */
    private Order mOrder;

    private RecyclerView mRecyclerView;
    private OrderBuyerPaidAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private View mActionLayout;
    private TextView mActionButton;
    private View mRealLayout;
    private String mOrderID;
    private NumberPicker expressPicker;

    public OrderBuyerPaidFragment() {
    }

    /**
     * Puts the ID into the arguments under "OrderID", the key onCreate reads back; a null or empty
     * ID makes getData send no request.
     */
    public static OrderBuyerPaidFragment newInstance(String orderID) {
        OrderBuyerPaidFragment fragment = new OrderBuyerPaidFragment();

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

        // Without arguments mOrderID stays null, and getData then skips both requests.
        if (getArguments() != null) {
            mOrderID = getArguments().getString("OrderID");
        }

        mProducts = new ArrayList<>();
        // mOrder is still null here, so the adapter starts without an order until getData hands it
        // the loaded one through setOrder.
        mAdapter = new OrderBuyerPaidAdapter(getContext(), mOrder, mProducts);
    }

    @Override
    public boolean onBackClicked() {
        // Back sends an intent with the order back action through startIntent and always returns
        // true.
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the framework calls onCreateOptionsMenu and the refund menu item is added.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_order_all, container, false);
        bindViews(rootView);
        attachListeners();
        // The load runs on each onCreateView, so a recreated view fetches the order and products
        // again.
        getData();
        return rootView;
    }

    private void bindViews(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mActionLayout = rootView.findViewById(R.id.action_layout);
        mActionButton = (TextView) rootView.findViewById(R.id.action_btn);
        mRealLayout = rootView.findViewById(R.id.real_layout);
        // setupViews reads the fields assigned above, so it must run after them.
        setupViews();
    }

    private void setupViews() {
        // This screen has no bottom action, so the action layout is hidden.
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

        // With an empty or null ID nothing is requested, and this method never makes the content
        // visible.
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    // Products are requested only after the order has loaded, so the adapter has
                    // its order before any product rows arrive. If either request fails, a toast
                    // is shown and the content layout is not revealed.
                    AlmezoVolleyClient.with(OrderBuyerPaidFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            // Clearing first keeps rows from being added twice if this callback
                            // runs again on the same list.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();
                            // The content is shown only here, after both the order and its
                            // products have arrived.
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // The response can arrive after the fragment has left its activity;
                            // without an activity no toast is built.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "订单加载失败", Toast.LENGTH_SHORT).show();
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
        inflater.inflate(R.menu.menu_apply_for_drawback, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_apply_for_drawback){
            // Opens the refund dialog with the current order and this fragment; this screen passes
            // true as the last argument, while the refund-application screen passes false.
            RefunDialog dialog = new RefunDialog(getContext(),mOrder,this,true);
            dialog.Show();
        }
        // The super result is returned even when the refund item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only clicks on the address_edit_btn view react; they start a chat intent carrying the
        // shop's apiId under "ShopID".
        if (view.getId() == R.id.address_edit_btn) {
            Intent intent = new Intent("io.almezo.order.in.chat");
            intent.putExtra("ShopID", mOrder.shop.apiId);
            startIntent(intent);
        }

    }
}
