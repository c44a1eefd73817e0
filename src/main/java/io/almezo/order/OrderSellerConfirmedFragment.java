/*
 * Shows a confirmed order's details to the seller, in a list built from the order record and its
 * product lines. onCreate makes the adapter before the order is known. onCreateView binds the
 * views and calls getData. getData chains two requests: the order first, then its products. Only
 * when both succeed is the real layout made visible. An item click on address_edit_btn forwards
 * the order's telephone through an intent.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.models.OrderProductList;
import io.almezo.order.seller.OrderSellerConfirmedAdapter;

import java.util.ArrayList;

/**
 * Acts as the listener both for the action button and for the adapter's item clicks.
 */
public class OrderSellerConfirmedFragment extends BaseFragment
        implements View.OnClickListener, ItemClickListener {

    public static final String TAG = "OrderSellerConfirmedFragment";
    /**
     * Taken from the arguments in onCreate. An empty id stops getData from making any request.
     */
    private String mOrderID;
    /**
     * Remains null until getOrder succeeds, and the adapter is first built with that null.
     */
    private Order mOrder;
    private ArrayList<OrderProduct> mProducts;
    private RecyclerView mRecyclerView;
    private View mRealLayout;
    private View mActionLayout;
    private TextView mActionButton;
    private LinearLayoutManager mLayoutManager;
    private OrderSellerConfirmedAdapter mAdapter;

    /**
     * An empty constructor lets the framework re-create the fragment.
     */
    public OrderSellerConfirmedFragment() {
        super();
    }

    /**
     * Puts the order id in the arguments bundle so that it survives re-creation, and onCreate
     * reads it from there.
     */
    public static OrderSellerConfirmedFragment newInstance(String orderID) {
        OrderSellerConfirmedFragment fragment = new OrderSellerConfirmedFragment();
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
            mOrderID = getArguments().getString("OrderID");
        }
        mProducts = new ArrayList<>();
        // The adapter shares mProducts, which is refilled in place when the product request
        // succeeds.
        mAdapter = new OrderSellerConfirmedAdapter(getContext(), mOrder, mProducts);
    }

    @Override
    public boolean onBackClicked() {
        // Back is routed through the io.almezo.order.back intent rather than handled locally.
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports to the host that this fragment adds to the options menu.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_order_all, container, false);
        bindViews(rootView);
        attachListeners();
        getData();
        return rootView;
    }

    private void bindViews(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mActionLayout = rootView.findViewById(R.id.action_layout);
        mActionButton = (TextView) rootView.findViewById(R.id.action_btn);
        mRealLayout = rootView.findViewById(R.id.real_layout);
        setupViews();
    }

    private void setupViews() {
        // The action bar stays hidden for confirmed orders, so its wired button cannot be tapped
        // here.
        mActionLayout.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    private void attachListeners() {
        mActionButton.setOnClickListener(this);
        mAdapter.setItemClickListener(this);
    }

    private void getData() {
        // With no order id, neither request runs.
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    // Products are requested only once the order has arrived, so the order is set
                    // on the adapter before any product rows show.
                    AlmezoVolleyClient.with(OrderSellerConfirmedFragment.this).
                            getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                                @Override
                                public void onSuccess(int statusCode, OrderProductList response) {
                                    // Clearing first means a repeated load replaces the lines
                                    // rather than appending duplicates.
                                    mProducts.clear();
                                    mProducts.addAll(response.items);
                                    mAdapter.notifyDataSetChanged();
                                    // Revealed only after both the order and its products have
                                    // loaded.
                                    mRealLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onFailure(int statusCode, String response) {
                                    // getActivity() is null when detached, and then the toast is
                                    // skipped.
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
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(View view, int position) {
        // Uses mOrder.telephone, so this depends on the order having loaded first.
        if (view.getId() == R.id.address_edit_btn) {
            Intent intent = new Intent("io.almezo.order.phone");
            intent.putExtra("Phone", mOrder.telephone);
            startIntent(intent);
        }
    }
}
