/*
 * Shows the buyer's detail view for a confirmed order and lets the buyer review it. newInstance
 * stores the order ID, and onCreate reads it back and builds the adapter over a product list the
 * fragment keeps. onCreateView binds the views, then getData loads the order and then its products
 * into that adapter. The action button asks the host to open a review dialog, which calls back
 * ReviewSend. That method marks the order received, then posts the review to the order's shop.
 * Each step moves on by passing an action-named Intent to startIntent.
 */
package io.almezo.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.common.ReviewDialogDelegate;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.models.OrderProductList;
import io.almezo.models.Review;
import io.almezo.order.buyer.OrderBuyerConfirmedAdapter;

import java.util.ArrayList;

public class OrderBuyerConfirmedFragment extends BaseFragment implements View.OnClickListener, ReviewDialogDelegate, ItemClickListener {
    public final static String TAG = "OrderBuyerConfirmedFragment";
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private View mActionLayout;
    private TextView mActionButton;
    private View mRealLayout;
    private OrderBuyerConfirmedAdapter mAdapter;
    private String mOrderID;
    /**
     * Stays null until getOrder succeeds, so anything reading mOrder.shop depends on that load
     * having finished.
     */
    private Order mOrder;
    /**
     * The adapter holds this same list instance, so loads change it in place and call
     * notifyDataSetChanged rather than assigning a new list.
     */
    private ArrayList<OrderProduct> mProducts;

    /**
     * The "OrderID" key written here must match the one onCreate reads, or mOrderID stays null and
     * getData requests nothing.
     */
    public static OrderBuyerConfirmedFragment newInstance(String orderID) {
        OrderBuyerConfirmedFragment fragment = new OrderBuyerConfirmedFragment();
        Bundle args = new Bundle();
        args.putString("OrderID", orderID);
        fragment.setArguments(args);
        return fragment;
    }

    public String getTitle() {
        return "订单详情";
    }

    public OrderBuyerConfirmedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOrderID = getArguments().getString("OrderID");
        }
        mProducts = new ArrayList<>();
        // mOrder is still null here, so the adapter starts without an order and receives it later
        // through setOrder.
        mAdapter = new OrderBuyerConfirmedAdapter(getContext(), mOrder, mProducts);
    }

    @Override
    public boolean onBackClicked() {
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listeners need the views that bindViews sets, so it runs first. getData runs last so
        // its results reach the adapter already attached to the RecyclerView, and it runs again
        // each time the view is recreated.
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
        // setupViews needs every field above to be set, so it is called only after the lookups.
        setupViews();
    }

    private void setupViews() {
        mActionButton.setText("评价");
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
        // A null or empty ID sends no request, and the content layout is never made visible by
        // this method.
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();
                    // Products are only fetched after the order itself loads. A failure at either
                    // step shows a toast and leaves the content hidden.
                    AlmezoVolleyClient.with(OrderBuyerConfirmedFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            // Clearing first means a repeated load replaces the rows instead of
                            // appending duplicates.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();
                            // The content appears only once the order and its products have both
                            // arrived.
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // The response can arrive after the fragment has detached, when
                            // getContext returns null, so the toast is skipped then.
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "订单加载失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "订单加载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_btn) {
            // Passes this fragment as the ReviewDialogDelegate, so the dialog the host opens
            // reports back through ReviewSend.
            mListener.onFragmentInteraction("ReviewDialog", this, new Intent());
        }
    }

    private void confirmOrder(AppCompatDialog dialog) {
        dialog.dismiss();
        // On success the confirmed action goes out with this order's ID. The failure handler does
        // nothing.
        AlmezoVolleyClient.with(this).editOrderConfirm(mOrderID, null, new AlmezoApiHandler<Order>() {
            @Override
            public void onSuccess(int statusCode, Order response) {
                dialog.dismiss();
                Intent intent = new Intent("io.almezo.order.buyer.confirmed");
                intent.putExtra("OrderID", mOrderID);
                startIntent(intent);
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void ReviewSend(final int score, final String content) {
        // The review is posted only after the receive request succeeds. A failed receive shows
        // nothing.
        AlmezoVolleyClient.with(this).editOrderReceive(mOrderID, null, new AlmezoApiHandler<Order>() {
            @Override
            public void onSuccess(int statusCode, Order response) {
                Review review = new Review();
                review.content = content;
                review.score = score;
                // The rest of the chain takes the application context, so the review request and
                // its failure toast do not depend on this fragment staying attached.
                final Context appContext = getContext().getApplicationContext();
                // The review goes to the order's shop, so mOrder must already be loaded.
                AlmezoVolleyClient.with(appContext).postReview(mOrder.shop.apiId, review, new AlmezoApiHandler<Review>() {

                    @Override
                    public void onSuccess(int statusCode, Review response) {
                        // The reviewed action fires only after both requests succeed. A failed
                        // review post shows a toast.
                        Intent intent = new Intent("io.almezo.order.buyer.reviewed");
                        intent.putExtra("OrderID", mOrderID);
                        startIntent(intent);
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        Toast.makeText(appContext, "评价提交失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });


    }

    @Override
    public void onItemClick(View view, int position) {
        // Only taps on the view with this ID open the shop chat. The position is not used.
        if (view.getId() == R.id.address_edit_btn) {

            Intent intent = new Intent("io.almezo.order.in.chat");
            intent.putExtra("ShopID", mOrder.shop.apiId);
            startIntent(intent);
        }
    }
}
