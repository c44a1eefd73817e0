/*
 * Shows an order's details for the buyer and lets them confirm receipt or open a refund dialog.
 * onCreate reads the order ID and builds the adapter, then onCreateView binds views, attaches
 * listeners and starts loading, in that order. It also turns on the options menu that carries the
 * refund action. Loading chains two requests, the order and then its products, and reveals the
 * content layout only after both succeed. The bottom button opens a confirmation dialog whose
 * confirm button sends the receipt confirmation and, on success, passes the order ID on through an
 * intent. mOrder, mOrderID and the product list are shared by the callbacks, the dialogs and the
 * click handlers.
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
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.models.OrderProductList;
import io.almezo.order.buyer.OrderBuyerShippedAdapter;
import io.almezo.order.shared.RefunDialog;

import java.util.ArrayList;

/**
 * @description 买家已发货（待收货）订单界面
 */
public class OrderBuyerShippedFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {

    public static final String TAG = "OrderBuyerShippedFragment";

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
    private OrderBuyerShippedAdapter mAdapter;                               // Adapter
    private View mActionLayout;                                                 // page的底部布局
    private TextView mActionButton;                                             // 页面底部的button
    private View mRealLayout;                                                   // 当外部控件内容加载完毕后显示

    /**
     * 订单商品
     */
    private ArrayList<OrderProduct> mProducts;                                 // OrderProduct的数组

    /* 构造方法 */
    public OrderBuyerShippedFragment() {
    }

    /**
     * @description 创建实例，传递参数的封装
     * @param orderID 订单ID
     */
    public static OrderBuyerShippedFragment newInstance(String orderID) {
        OrderBuyerShippedFragment fragment = new OrderBuyerShippedFragment();
        Bundle args = new Bundle();
        // The ID is stored under the same key onCreate reads. Arguments outlive the framework
        // re-creating the fragment, unlike fields.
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
        // The adapter starts with a null order because nothing has loaded it yet; getData supplies
        // it later through setOrder.
        mAdapter = new OrderBuyerShippedAdapter(getContext(), mOrder, mProducts);     // 列表适配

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
        // bindViews must come first because the listeners and the request callbacks use the views
        // it assigns.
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
        mActionButton.setText("确认收货");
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
        // An empty or null ID sends no request, so the list stays empty.
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {

                @Override
                public void onSuccess(int statusCode, Order response) {

                    /* 获取订单具体的详情 */
                    mOrder = response;
                    // The order is set before the products load, and a later product failure does
                    // not undo it.
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    /* 再次获取订单中产品的详情 */
                    AlmezoVolleyClient.with(OrderBuyerShippedFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {

                            // The list is refilled in place so the object handed to the adapter is
                            // the one that changes. Clearing it first prevents duplicate rows on a
                            // repeated load.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();
                            // Reached only after both requests succeed.
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // showMessage drops the toast when the fragment is detached, so
                            // failures arriving after the page is left are silent.
                            showMessage("加载失败，请重试");
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    showMessage("加载失败，请重试");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the bottom button opens the dialog; any other view routed to this listener is
        // ignored.
        if (v.getId() == R.id.action_btn) {

            final AppCompatDialog dialog;
            dialog = new AppCompatDialog(getContext());
            dialog.setContentView(R.layout.dialog_order_receive_confirm);
            // Because the dialog is cancelable, the back key closes it without sending a
            // confirmation.
            dialog.setCancelable(true);

            /* 获取控件并且设置监听器 */
            View cancel_btn = dialog.findViewById(R.id.cancel_btn);
            View confirm_btn = dialog.findViewById(R.id.confirm_btn);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // One listener serves both buttons and tells them apart by id. Cancel only
                    // closes the dialog and sends nothing.
                    if (v.getId() == R.id.cancel_btn) {
                        dialog.dismiss();
                    }

                    if (v.getId() == R.id.confirm_btn) {
                        // The dialog is passed along so that confirmOrder can close it itself
                        // before sending.
                        confirmOrder(dialog);           // 确认收货
                    }
                }
            };
            cancel_btn.setOnClickListener(clickListener);
            confirm_btn.setOnClickListener(clickListener);

            dialog.show();
        }
    }

    private void confirmOrder(final AppCompatDialog dialog) {
        // The dialog closes before the request is sent. A failed confirmation shows a short message,
        // and the second dismiss on success has no effect on an already closed dialog.
        dialog.dismiss();   // 先关闭
        AlmezoVolleyClient.with(OrderBuyerShippedFragment.this).editOrderConfirm(mOrderID, null, new AlmezoApiHandler<Order>() {
            // The Order returned by the server is not read; success alone triggers the follow-up
            // intent.
            @Override
            public void onSuccess(int statusCode, Order response) {
                dialog.dismiss();
                // Once the server accepts the confirmation, the order ID is passed on through the
                // "io.almezo.order.buyer.confirmed" action.
                Intent intent = new Intent("io.almezo.order.buyer.confirmed");
                intent.putExtra("OrderID", mOrderID);
                startIntent(intent);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // The dialog was already closed before sending, so a retry means tapping the
                // bottom button again to reopen it.
                showMessage("确认收货失败，请重试");
            }
        });
    }

    private void showMessage(String message) {
        // getContext is null once the fragment is detached, and this guard keeps late callbacks
        // from building a toast without a context.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }


    /* menu相关的代码 */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_apply_for_drawback, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_apply_for_drawback) {

            // Passes the order as loaded so far, which is null before the order request succeeds,
            // along with this fragment and the flag true. What the dialog does with them is
            // decided inside RefunDialog.
            RefunDialog dialog = new RefunDialog(getContext(), mOrder, this, true);
            dialog.Show();
        }
        // The base result is returned even when the refund item was handled above, so this method
        // does not itself mark the selection as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View view, int position) {

        // Only address_edit_btn reacts, and position is ignored. mOrder is read here, and it is
        // assigned only after the order request succeeds.
        if (view.getId() == R.id.address_edit_btn) {
            Intent intent = new Intent("io.almezo.order.in.chat");
            intent.putExtra("ShopID", mOrder.shop.apiId);
            startIntent(intent);
        }
    }
}
