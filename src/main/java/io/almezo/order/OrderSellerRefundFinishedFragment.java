/*
 * Shows a seller a read-only view of an order whose refund is finished. It hides the action area,
 * loads the order by the ID from its arguments, then loads that order's products into one
 * RecyclerView adapter, and reveals the content only when both succeed. Either failed load goes
 * through showLoadError. The only interaction is the row button that passes the order's phone
 * number on through startIntent.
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
import io.almezo.order.seller.OrderSellerRefundFinishedAdapter;

import java.util.ArrayList;

public class OrderSellerRefundFinishedFragment extends BaseFragment implements ItemClickListener {

    public static final String TAG = "OrderSellerRefundFinishedFragment";

    /**
     * Stores the order ID under "OrderID" in the arguments Bundle; onCreate reads it back.
     */
    public static OrderSellerRefundFinishedFragment newInstance(String orderID) {
        OrderSellerRefundFinishedFragment fragment = new OrderSellerRefundFinishedFragment();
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

    private ArrayList<OrderProduct> mProducts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mOrderID = getArguments().getString("OrderID");
        }


        mProducts = new ArrayList<>();
        // mOrder is still null here; getData passes the loaded order through setOrder, and the
        // product list is refilled in place.
        mAdapter = new OrderSellerRefundFinishedAdapter(getContext(), mOrder, mProducts);
    }

    @Override
    public boolean onBackClicked() {
        // 创建意图
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);
        return true;
    }

    /**
     * setHasOptionsMenu is called first; bindViews must precede attachListeners, and getData runs
     * last so callbacks find bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
    private TextView    mActionButton;

    private LinearLayoutManager mLayoutManager;

    private OrderSellerRefundFinishedAdapter mAdapter;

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
        // The whole action area is hidden, so this view offers no order action, only row clicks.
        mActionLayout.setVisibility(View.GONE);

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
        // Only row clicks are registered; the hidden action button gets no listener.
        mAdapter.setItemClickListener(this);
    }

    /**
     * 获取数据
     */
    private void getData() {
        // With no order ID, nothing is requested and mRealLayout stays as the layout defines it.
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    // Products are requested only after the order succeeds, so the content is
                    // shown only when both arrive.
                    AlmezoVolleyClient.with(OrderSellerRefundFinishedFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();

                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            showLoadError();
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    showLoadError();
                }
            });
        }
    }


    /**
     * Shared by both load failures. The activity check skips the toast when the fragment is no
     * longer attached.
     */
    private void showLoadError() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds no items of its own; it only defers to the superclass.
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
}
