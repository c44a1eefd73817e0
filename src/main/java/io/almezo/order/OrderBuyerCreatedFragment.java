/*
 * Shows the buyer's detail view for an order that is created but not yet paid. It offers payment
 * and, from the options menu, cancellation. newInstance stores the order ID and onCreate reads it
 * back. onCreateView binds the views and loads the order, then its products, into the adapter.
 * Payment requires the loaded status to be "Create", and payType then picks either the pay action
 * or a balance-payment dialog. Cancelling confirms in a dialog before the cancel request is sent.
 * Each step moves on by passing an action-named Intent to startIntent.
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
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.models.OrderProductList;
import io.almezo.order.buyer.OrderBuyerCreatedAdapter;

import java.util.ArrayList;

public class OrderBuyerCreatedFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {
    public final static String TAG = "OrderBuyerCreatedFragment";
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private View mActionLayout;
    private TextView mActionButton;
    private View mRealLayout;
    private OrderBuyerCreatedAdapter mAdapter;
    private String mOrderID;
    /**
     * Null until getOrder succeeds. onClick and onItemClick read its fields, so they rely on that
     * load having finished.
     */
    private Order mOrder;
    /**
     * The adapter keeps this same list, so it is refilled in place and never replaced.
     */
    private ArrayList<OrderProduct> mProducts;

    public static OrderBuyerCreatedFragment newInstance(String orderID) {
        OrderBuyerCreatedFragment fragment = new OrderBuyerCreatedFragment();
        Bundle args = new Bundle();
        args.putString("OrderID", orderID);
        fragment.setArguments(args);
        return fragment;
    }

    public String getTitle() {
        return "订单详情";
    }

    public OrderBuyerCreatedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOrderID = getArguments().getString("OrderID");
        }
        mProducts = new ArrayList<>();
        // The adapter is built before any order exists and gets one later through setOrder.
        mAdapter = new OrderBuyerCreatedAdapter(getContext(), mOrder, mProducts);

    }

    @Override
    public boolean onBackClicked() {
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);
        // Always returns true once the back action has been handed to startIntent.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment would not be asked to build its options menu, so the
        // cancel item would not appear.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_order_all, container, false);
        bindViews(rootView);
        attachListeners();
        // Runs after binding and listener setup so loaded data reaches an adapter already attached
        // to the list. It runs again whenever the view is recreated.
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
        mActionButton.setText("去支付");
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
        // With a null or empty ID nothing is requested and the content stays as the layout first
        // shows it.
        if (!TextUtils.isEmpty(mOrderID)) {

            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();
                    // Products load only after the order succeeds. A failure at either step shows
                    // a toast.
                    AlmezoVolleyClient.with(OrderBuyerCreatedFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            // Clear then addAll, so a second load replaces the rows rather than
                            // doubling them.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // Skipped when the fragment has detached before the response arrives,
                            // since there is then no activity for the toast.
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

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the cancel item from menu_order_cancel, which onOptionsItemSelected matches by
        // action_cancel.
        inflater.inflate(R.menu.menu_order_cancel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_cancel) {

            // A new dialog is built on every tap. Being cancelable, back or an outside touch
            // closes it without cancelling the order.
            final AppCompatDialog dialog = new AppCompatDialog(getContext());
            dialog.setContentView(R.layout.dialog_order_refunn_cancel);
            dialog.setCancelable(true);
            View cancel_btn = dialog.findViewById(R.id.cancel_btn);
            View confirm_btn = dialog.findViewById(R.id.confirm_btn);
            TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_titel);
            dialogTitle.setText("是否取消订单？");
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.cancel_btn) {
                        // Only closes the dialog. The order is untouched.
                        dialog.dismiss();
                    }
                    if (v.getId() == R.id.confirm_btn) {
                        // The dialog stays open while this request runs. Success closes it, shows
                        // a toast and sends the canceled action with the order ID. Failure
                        // re-enables the menu item and shows a network toast, leaving the dialog
                        // open so confirm can be tapped again.
                        AlmezoVolleyClient.with(getContext()).editOrderCancel(mOrderID, null, new AlmezoApiHandler<Order>() {
                            @Override
                            public void onSuccess(int statusCode, Order response) {
                                dialog.dismiss();
                                if (getActivity() != null) Toast.makeText(getActivity(), "订单已取消", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("io.almezo.order.buyer.canceled");
                                intent.putExtra("OrderID", mOrderID);
                                startIntent(intent);
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                item.setEnabled(true);
                                showNetworkToast();
                            }
                        });
                    }
                }
            };
            cancel_btn.setOnClickListener(clickListener);
            confirm_btn.setOnClickListener(clickListener);
            dialog.show();
        }
        // The superclass result is returned even after the cancel item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_btn) {
            // Payment goes ahead only when the loaded status is "Create". Any other status shows a
            // toast asking for a refresh, because the order changed after it was loaded.
            if (mOrder.status.equals("Create")) {
                // An Alipay order hands off to the pay action with the order ID. A "Remain" order
                // asks for confirmation below. Any other payType does nothing.
                if (mOrder.payType.equals("Alipay")) {
                    Intent intent = new Intent("io.almezo.order.pay");
                    intent.putExtra("OrderID", mOrderID);
                    startIntent(intent);
                }
                if (mOrder.payType.equals("Remain")) {
                    final AppCompatDialog dialog = new AppCompatDialog(getContext());
                    // Android requires window features to be requested before setContentView, so
                    // this line must stay ahead of it.
                    dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_remain_confirm);
                    View btn_confirm = dialog.findViewById(R.id.btn_confirm);
                    View btn_cancel = dialog.findViewById(R.id.btn_cancel);
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.btn_confirm) {
                                // Uses the loaded order's apiID, and the success action carries
                                // the ID from the response. A failure shows nothing.
                                AlmezoVolleyClient.with(getContext()).remainPay(mOrder.apiID, new AlmezoApiHandler<Order>() {
                                    @Override
                                    public void onSuccess(int statusCode, Order response) {
                                        Intent intent = new Intent("io.almezo.order.pay.success");
                                        intent.putExtra("OrderID", response.apiID);
                                        startIntent(intent);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {
                                    }
                                });

                                // The dialog closes as soon as the request is sent, without
                                // waiting for the result.
                                dialog.dismiss();
                            }
                            if (v.getId() == R.id.btn_cancel) {
                                dialog.dismiss();

                            }
                        }
                    };
                    btn_confirm.setOnClickListener(onClickListener);
                    btn_cancel.setOnClickListener(onClickListener);
                    // Not cancelable, so only the two buttons can close this dialog.
                    dialog.setCancelable(false);
                    dialog.show();
                }

            } else {
                if (getContext() != null)
                    Toast.makeText(getContext(), "订单状态已改变，请刷新重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens chat with the order's shop only for taps on this view ID, which needs mOrder
        // loaded. The position is ignored.
        if (view.getId() == R.id.address_edit_btn) {
            Intent intent = new Intent("io.almezo.order.in.chat");
            intent.putExtra("ShopID", mOrder.shop.apiId);
            startIntent(intent);
        }
    }
}
