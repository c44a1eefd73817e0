/*
 * Shows an order's details for the buyer as a list of the order and its products, with the bottom
 * action bar hidden so only the list and a shop-chat item action remain. onCreate reads the order
 * ID and builds the adapter around an empty product list. onCreateView then binds views, attaches
 * listeners and starts loading, in that order. Loading chains two requests, the order first and
 * its products second, and reveals the content layout only after both succeed. A failure in either
 * step shows a short toast and leaves the layout unrevealed.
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
import io.almezo.order.buyer.OrderBuyerReviewedAdapter;

import java.util.ArrayList;

/**
 * @description 买家已评价订单界面
 */
public class OrderBuyerReviewedFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {

    public static final String TAG = "OrderBuyerReviewedFragment";

    /**
     * 订单数据
     */
    private Order mOrder;                                                       // 订单的详细信息
    private String mOrderID;                                                    // 订单ID

    /**
     * UI控件
     */
    private RecyclerView mRecyclerView;                                         // 订单列表项
    private LinearLayoutManager mLayoutManager;
    private OrderBuyerReviewedAdapter mAdapter;                               // Adapter
    private View mActionLayout;                                                 // page的底部布局
    private TextView mActionButton;                                             // 页面底部的button
    private View mRealLayout;                                                   // 当外部控件内容加载完毕后显示

    /**
     * 订单商品
     */
    private ArrayList<OrderProduct> mProducts;                                 // OrderProduct的数组

    /* 构造方法 */
    public OrderBuyerReviewedFragment() {
    }

    /**
     * @description 创建实例，传递参数的封装
     * @param orderID 订单ID
     */
    public static OrderBuyerReviewedFragment newInstance(String orderID) {
        OrderBuyerReviewedFragment fragment = new OrderBuyerReviewedFragment();
        Bundle args = new Bundle();
        // The ID is stored under "OrderID", the same key onCreate reads. Arguments, unlike fields,
        // survive the framework re-creating the fragment.
        args.putString("OrderID", orderID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "订单详情";
    }

    /* 回调函数 */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOrderID = getArguments().getString("OrderID");                // 前一个页面传递过来的参数
        }
        mProducts = new ArrayList<>();                                 // 订单的列表项
        // mOrder is still null here because nothing has loaded it; the order reaches the adapter
        // later through setOrder in getData.
        mAdapter = new OrderBuyerReviewedAdapter(getContext(), mOrder, mProducts);     // 列表适配

    }

    @Override
    public boolean onBackClicked() {
        // Back navigation is handed off through the "io.almezo.order.back" intent action, and the
        // press counts as handled.
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_order_all, container, false);

        // 按顺序执行
        bindViews(rootView);        // 绑定控件
        // bindViews runs first because the listener setup and the request callbacks touch the
        // views it assigns.
        attachListeners();          // 链接控件事件
        getData();                  // 获取订单数据

        return rootView;
    }

    /* 链接页面控件 */
    private void bindViews(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);                // 列表容器控件
        mActionLayout = rootView.findViewById(R.id.action_layout);                              // 底部布局
        mActionButton = (TextView) rootView.findViewById(R.id.action_btn);                      // 底部按钮
        mRealLayout = rootView.findViewById(R.id.real_layout);

        setupViews();
    }

    /* 初始化UI控件的显示 */
    private void setupViews() {
        // The bottom bar is gone from the layout, so its button still gets this fragment as its
        // listener but cannot be tapped, and onClick below does nothing in any case.
        mActionLayout.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);                            // 列表内容变化不影响其尺寸
        mLayoutManager = new LinearLayoutManager(getActivity());        // 线性显示布局
        mRecyclerView.setLayoutManager(mLayoutManager);                 // 设置列表显示的样式

        mRecyclerView.setAdapter(mAdapter);                             // 设置显示适配器
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);                        // 列表样式动画
    }

    /* 绑定页面控件的事件监听器 */
    private void attachListeners() {
        mActionButton.setOnClickListener(this);
        mAdapter.setItemClickListener(this);
    }

    /* 获取订单数据 */
    private void getData() {
        // With an empty or null ID nothing is requested and the list stays empty.
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {

                @Override
                public void onSuccess(int statusCode, Order response) {

                    /* 获取订单具体的详情 */
                    mOrder = response;
                    // Setting the order before the products arrive means the order part can show
                    // even if the product request fails.
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    /* 再次获取订单中产品的详情 */
                    AlmezoVolleyClient.with(OrderBuyerReviewedFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {

                            // The list is refilled in place, not replaced, so the object handed to
                            // the adapter stays the one that changes. Clearing it first prevents
                            // duplicate rows on a repeated load.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();
                            // Only reached after both requests have succeeded.
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // The response may arrive after the fragment is detached; when there
                            // is no activity, the toast is skipped.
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

        // Reacts only to the address_edit_btn view and ignores position. It reads mOrder, which is
        // assigned only after the order request succeeds.
        if (view.getId() == R.id.address_edit_btn) {
            Intent intent = new Intent("io.almezo.order.in.chat");
            intent.putExtra("ShopID", mOrder.shop.apiId);
            startIntent(intent);
        }
    }

}
