/*
 * Shows the seller's view of one order that has been reviewed. The order ID from the arguments
 * drives two chained requests, for the order and then its products, and these feed a RecyclerView
 * adapter. onCreate must run first, because it creates mProducts and the adapter that onCreateView
 * later attaches. The adapter gets the same product list object, which is refilled in place and
 * then signalled with notifyDataSetChanged. This fragment registers itself as the click listener
 * of the action button, whose row is hidden during setup.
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
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.models.OrderProductList;
import io.almezo.order.seller.OrderSellerReviewedAdapter;

import java.util.ArrayList;

public class OrderSellerReviewedFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "OrderBuyerReviewedFragment";
    private OrderSellerReviewedAdapter mAdapter;
    private String mOrderID;
    private TextView mActionButton;
    private ArrayList<OrderProduct> mProducts;
    private View mRealLayout;
    private View mActionLayout;
    private Order mOrder;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    public OrderSellerReviewedFragment() {
    }

    /**
     * Puts the ID under "OrderID", the key onCreate reads. If the ID is null or empty, getData
     * sends nothing and the content layout is never shown by this fragment.
     */
    public static OrderSellerReviewedFragment newInstance(String OrderID) {
        OrderSellerReviewedFragment fragment = new OrderSellerReviewedFragment();

        Bundle args = new Bundle();
        args.putString("OrderID", OrderID);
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
        // mOrder is null when the adapter is built. The loaded order is handed over later through
        // setAdapter's setOrder call in getData.
        mAdapter = new OrderSellerReviewedAdapter(getContext(), mOrder, mProducts);
    }

    @Override
    public boolean onBackClicked() {
        // Back presses are turned into an "io.almezo.order.back" intent passed to startIntent, and
        // true is returned.
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_order_all, container, false);

        // bindViews must come first, since attachListeners uses mActionButton and the getData
        // callbacks use mRealLayout.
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
        // The action row of the shared layout is hidden here, so the listener attached in
        // attachListeners has no visible button to receive clicks.
        mActionLayout.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    private void attachListeners() {
        // Clicks on the action button go to onClick.
        mActionButton.setOnClickListener(this);
    }

    /**
     * Chained requests: products are fetched only after the order succeeds, and failures show a
     * toast. The real layout becomes visible only on the inner success.
     */
    private void getData() {
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    // The order is stored before the nested request starts, and the adapter is
                    // refreshed with it right away. Order data can therefore appear even if the
                    // product request fails later.
                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    AlmezoVolleyClient.with(OrderSellerReviewedFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            // Clearing before addAll replaces the old rows instead of adding to
                            // them, so a reload does not double the list.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();
                            // This is the only place that shows the content.
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // The callback may fire after the fragment has detached and
                            // getActivity returned null; the toast needs a live context, so it is
                            // skipped then.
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
}
