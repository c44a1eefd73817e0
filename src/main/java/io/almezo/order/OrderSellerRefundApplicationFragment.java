/*
 * Shows a seller one order that has a refund request, and lets them agree to the refund. It loads
 * the order by the ID from its arguments, then that order's products, into one RecyclerView
 * adapter, and shows the content only when both loads succeed. The action button always reads
 * 同意退款. Tapping it opens a confirmation dialog whose confirm button sends the agree-refund
 * request, then passes the "refunding" action and the order ID to startIntent on success.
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
import io.almezo.order.seller.OrderSellerRefundApplicationAdapter;

import java.util.ArrayList;

public class OrderSellerRefundApplicationFragment extends BaseFragment implements ItemClickListener,View.OnClickListener {

    public static final String TAG = "OrderSellerRefundApplicationFragment";

    /**
     * Stores the order ID under "OrderID" in the arguments Bundle; onCreate reads it back.
     */
    public static OrderSellerRefundApplicationFragment newInstance(String orderID) {
        OrderSellerRefundApplicationFragment fragment = new OrderSellerRefundApplicationFragment();
        Bundle args = new Bundle();
        args.putString("OrderID", orderID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "订单详情";
    }

    private String mOrderID;
    private Order mOrder;

    /**
     * This list is shared with the adapter and refilled in place, so notifyDataSetChanged shows
     * new products without a new adapter.
     */
    private ArrayList<OrderProduct> mProducts;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mOrderID = getArguments().getString("OrderID");
        }

        mProducts = new ArrayList<>();
        // mOrder is still null here; the loaded order reaches the adapter through setOrder in
        // getData.
        mAdapter = new OrderSellerRefundApplicationAdapter(getContext(), mOrder, mProducts);
    }

    @Override
    public boolean onBackClicked() {
        // 创建意图
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Declares that this fragment takes part in the options menu. The menu callbacks below add
        // nothing beyond the superclass behaviour.
        setHasOptionsMenu(true);

        // 加载布局
        View rootView = inflater.inflate(R.layout.fragment_order_all, container,
                false);
        // 绑定视图
        bindViews(rootView);
        // 声明监听器
        attachListeners();
        // 获取数据
        this.getData();
        // 返回视图
        return rootView;
    }

    private View mRealLayout;
    private RecyclerView mRecyclerView;
    private View        mActionLayout;
    private TextView mActionButton ;

    private LinearLayoutManager mLayoutManager;

    private OrderSellerRefundApplicationAdapter mAdapter;

    private NumberPicker expressPicker;
    /**
     * 绑定视图
     *
     * @param rootView 父层容器
     */
    private void bindViews(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mActionLayout = rootView.findViewById(R.id.action_layout);
        mActionButton = (TextView)rootView.findViewById(R.id.action_btn);
        mRealLayout = rootView.findViewById(R.id.real_layout);

        // 初始化视图
        setupViews();
    }

    /**
     * 初始化视图
     */
    private void setupViews() {
        // The label is fixed when the views are set up and does not depend on the loaded order.
        mActionButton.setText("同意退款");
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    /**
     * 声明监听器
     */
    private void attachListeners() {
        // Row clicks and the action button both come back to this fragment, through onItemClick
        // and onClick.
        mAdapter.setItemClickListener(this);
        mActionButton.setOnClickListener(this);
    }

    /**
     * 获取数据
     */
    private void getData() {
        // With no order ID, no request is made and mRealLayout is never made visible here.
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    // Products are fetched only after the order succeeds. Either failure shows the
                    // same toast and leaves the content hidden.
                    AlmezoVolleyClient.with(OrderSellerRefundApplicationFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();

                            // Reached only when both requests succeed, so partial data is never
                            // revealed.
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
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
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only the row button with id address_edit_btn reacts; it passes the order's telephone as
        // the "Phone" extra.
        if (view.getId() == R.id.address_edit_btn) {
            Intent intent = new Intent("io.almezo.order.phone");
            intent.putExtra("Phone", mOrder.telephone);
            startIntent(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_btn) {
            //确认退款
            final AppCompatDialog dialog = new AppCompatDialog(getContext());
            dialog.setContentView(R.layout.dialog_order_refunn_cancel);
            dialog.setCancelable(true);

            // "取消"按钮
            View cancel_btn = dialog.findViewById(R.id.cancel_btn);
            // "确认"按钮
            View confirm_btn = dialog.findViewById(R.id.confirm_btn);
            // Dialog title
            TextView dialog_titel = (TextView)dialog.findViewById(R.id.dialog_titel);
            dialog_titel.setText("是否同意退款？");
            // Listen to the click event of the button
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.cancel_btn) {
                        dialog.dismiss();
                    }

                    if (v.getId() == R.id.confirm_btn) {
                        // The request body is an empty new Order; the order is identified only by
                        // mOrderID in the call.
                        AlmezoVolleyClient.with(getContext())
                                .editOrderAgreeRefund(mOrderID, new Order(), new AlmezoApiHandler<Order>() {
                                    @Override
                                    public void onSuccess(int statusCode, Order response) {
                                        if (getActivity() != null) Toast.makeText(getActivity(), "同意退款成功", Toast.LENGTH_SHORT).show();

                                        // The result goes to startIntent as the "refunding" action
                                        // with the order ID. The context check skips only the
                                        // toast before this step, not the intent.
                                        Intent intent = new Intent("io.almezo.order.seller.refunding");
                                        intent.putExtra("OrderID", mOrderID);
                                        startIntent(intent);
                                        // The dialog is dismissed only on success. On failure it
                                        // stays open behind the failure toast, so confirm can be
                                        // tapped again.
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                }
            };

            cancel_btn.setOnClickListener(clickListener);
            confirm_btn.setOnClickListener(clickListener);

            dialog.show();
        }
    }
}
