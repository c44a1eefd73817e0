/*
 * Shows a buyer's order whose refund application is pending, with a bottom button to apply for the
 * refund again and a menu item to withdraw the application. The order ID from newInstance is read
 * in onCreate, but unlike the paid and finished screens the data is loaded in onResume, so the
 * order and then its products are fetched again each time the fragment resumes. The withdraw item
 * builds a confirm dialog whose confirm button calls editOrderCancelRefun and, on success, moves
 * to the shipped-order screen with the returned order's ID. Item clicks on address_edit_btn open a
 * chat with the order's shop.
 */
package io.almezo.order;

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
import io.almezo.order.buyer.OrderBuyerRefundApplicationAdapter;
import io.almezo.order.shared.RefunDialog;

import java.util.ArrayList;

public class OrderBuyerRefundApplicationFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {

    public static final String TAG = "OrderBuyerRefundApplicationFragment";

    /**
     * The same list object given to the adapter; every load clears and refills it in place.
     */
    private ArrayList<OrderProduct> mProducts;
    /**
     * Null until getOrder succeeds, then replaced by the newly loaded order on each resume.
     */
    private Order mOrder;

    private RecyclerView mRecyclerView;
    private OrderBuyerRefundApplicationAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private View mActionLayout;
    private TextView mActionButton;
    private View mRealLayout;
    /**
     * Taken from the "OrderID" argument; the order, product and withdraw requests are all keyed by
     * it.
     */
    private String mOrderID;
    private NumberPicker expressPicker;

    public OrderBuyerRefundApplicationFragment() {
    }

    public static OrderBuyerRefundApplicationFragment newInstance(String orderID) {
        OrderBuyerRefundApplicationFragment fragment = new OrderBuyerRefundApplicationFragment();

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
        // The adapter starts with a null order and receives the loaded one through setOrder in
        // getData.
        mAdapter = new OrderBuyerRefundApplicationAdapter(getContext(), mOrder, mProducts);
    }

    @Override
    public boolean onBackClicked() {
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_order_all, container, false);
        bindViews(rootView);
        attachListeners();
        // No load is started here; onResume does it, which also covers the first display.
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
        // Unlike the other order screens the action layout is left visible, and its button gets
        // the reapply-for-refund label that onClick acts on.
        mActionButton.setText("重新申请退款");
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    private void attachListeners() {
        mAdapter.setItemClickListener(this);
        // The fragment itself listens, and onClick checks for the action_btn id before doing
        // anything.
        mActionButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen reloads the order and its products.
        getData();
    }

    private void getData() {
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    AlmezoVolleyClient.with(OrderBuyerRefundApplicationFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            // Clearing is needed because getData repeats on every resume: with
                            // three products, a second resume would otherwise leave six rows.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();
                            // The content is shown only after both requests have succeeded.
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // The response can arrive after the fragment has left its activity;
                            // without one no toast is shown.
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
        inflater.inflate(R.menu.menu_order_cancel_refun, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cancel_refun) {
            // A new dialog is built each time the item is selected, and being cancelable it can
            // also be closed with back.
            final AppCompatDialog dialog = new AppCompatDialog(getContext());
            dialog.setContentView(R.layout.dialog_order_refunn_cancel);
            dialog.setCancelable(true);
            View cancel_btn = dialog.findViewById(R.id.cancel_btn);
            View confirm_btn = dialog.findViewById(R.id.confirm_btn);

            // One listener serves both buttons and tells them apart by view id.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.cancel_btn) {
                        dialog.dismiss();
                    }
                    if (v.getId() == R.id.confirm_btn) {
                        // On failure the dialog stays open and a message is shown. On success it is
                        // dismissed and the buyer moves to the shipped-order screen, using the
                        // order ID returned by the server.
                        AlmezoVolleyClient.with(getContext()).editOrderCancelRefun(mOrderID, null, new AlmezoApiHandler<Order>() {
                            @Override
                            public void onSuccess(int statusCode, Order response) {
                                dialog.dismiss();
                                Intent intent = new Intent("io.almezo.order.buyer.shipped");
                                intent.putExtra("OrderID", response.apiID);
                                startIntent(intent);

                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                // The toast uses the dialog's context, and the dialog stays open
                                // so the buyer can confirm again.
                                Toast.makeText(dialog.getContext(), "撤销退款申请失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            };

            cancel_btn.setOnClickListener(clickListener);
            confirm_btn.setOnClickListener(clickListener);

            dialog.show();
        }
        // Returns the super result whether or not the withdraw item was handled here.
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

    /**
     * 重新申请退款
     */
    @Override
    public void onClick(View v) {
        // Opens RefunDialog with false as the last argument, where the paid-order screen passes
        // true; mOrder is the order from the latest load.
        if (v.getId() == R.id.action_btn) {
            RefunDialog dialog = new RefunDialog(getActivity(), mOrder, this, false);
            dialog.Show();
        }
    }


}
