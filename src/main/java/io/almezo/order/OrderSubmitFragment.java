/*
 * Builds the order-submission screen from the global Basket. Each resume fetches the user's
 * default address and then the shop, and separately asks the server for the current discount on
 * the basket contents. updateView copies the discount's truePrice into the order and into the
 * total label. The pay button rebuilds the order's product list from the Basket and creates the
 * order. When the returned status is "Create", the basket is reset and two intents carrying the
 * new order ID are started. mOrder, mAddress and mPrivilege are shared state that the asynchronous
 * callbacks update in whatever order their responses arrive.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.common.TransitionHelper;
import io.almezo.data.CurrentPrivilege;
import io.almezo.models.Address;
import io.almezo.models.Basket;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.models.Product;
import io.almezo.models.Shop;
import io.almezo.order.submit.OrderSubmitAdapter;

import java.text.DecimalFormat;

public class OrderSubmitFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {
    public static final String TAG = "OrderSubmitFragment";
    /**
     * The pattern prints at least one integer digit and one or two fraction digits. For example, 3
     * shows as "3.0", 12.5 as "12.5" and 7.25 as "7.25".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private String mShopID;
    private OrderSubmitAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private Order mOrder;
    private Address mAddress;
    private TextView total_need_pay;
    private View order_product_goto_pay;
    /**
     * The value stays 0 until the toggle is used. After that it is 1 when self-pickup is checked
     * and 2 when it is unchecked.
     */
    private int mIsSelfTake = 0;        //调用折扣接口传进去的自提选择

    /**
     * Starts as a fresh instance, so updateView in onResume has an object to read before any
     * discount response has arrived.
     */
    private CurrentPrivilege mPrivilege = new CurrentPrivilege();

    public OrderSubmitFragment() {

    }

    public static OrderSubmitFragment newInstance(String ShopID) {
        OrderSubmitFragment fragment = new OrderSubmitFragment();

        // The shop ID is kept in the field and in the arguments bundle, so a recreated fragment keeps it.
        fragment.mShopID = ShopID;

        Bundle args = new Bundle();
        args.putString("ShopID", ShopID);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getTitle() {
        return "提交订单";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The containsKey check keeps the value set by newInstance when the bundle lacks the key.
        if (getArguments() != null && getArguments().containsKey("ShopID")) {
            mShopID = getArguments().getString("ShopID");
        }

        // A new Order is created with "Alipay" as its default pay type. mAddress is still null
        // here, and the adapter receives the address later through setAddress.
        mOrder = new Order();
        mOrder.payType = "Alipay";
        mAdapter = new OrderSubmitAdapter(getContext(), mAddress, mOrder);
        // The item listener is set here, not in attachListeners, because the adapter exists from
        // onCreate onward.
        mAdapter.setItemClickListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_submit, container, false);

        bindViews(rootView);
        attachListeners();

        return rootView;
    }

    private void bindViews(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        total_need_pay = (TextView) rootView.findViewById(R.id.total_need_pay);
        order_product_goto_pay = rootView.findViewById(R.id.order_product_goto_pay);

        setupViews();
    }

    private void setupViews() {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    private void attachListeners() {
        order_product_goto_pay.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is reloaded on every resume, so returning to this screen refetches the address,
        // shop and discount. updateView runs immediately with the current mPrivilege, before any
        // response arrives.
        GetData();
        updateView();
    }

    //加载地址
    private void GetData() {
        // The shop is requested only after the address succeeds, and the adapter gets both only
        // after the shop succeeds. Both failure handlers do nothing.
        AlmezoVolleyClient.with(getContext()).getDefaultAddress(AppState.Username, new AlmezoApiHandler<Address>() {
            @Override
            public void onSuccess(int statusCode, Address response) {
                mAddress = response;
                // Receiver, telephone and address are copied into the order that creatOrder will
                // later send.
                mOrder.receiver = mAddress.receiver;
                mOrder.telephone = mAddress.telephone;
                mOrder.address = mAddress.address;


                AlmezoVolleyClient.with(OrderSubmitFragment.this).getShop(mShopID, new AlmezoApiHandler<Shop>() {
                    @Override
                    public void onSuccess(int statusCode, Shop response) {
                        mOrder.shop = response;
                        mAdapter.setAddress(mAddress);
                        mAdapter.setOrder(mOrder);
                        updateView();
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });

        // This call starts right after the address request is issued, not after it completes. The
        // discount and address responses can therefore arrive in either order.
        getPrivilege(mIsSelfTake);

    }

    //调用优惠接口
    private void getPrivilege(int isSelfTake) {

        // The product list is rebuilt from the Basket on every call: the list is cleared, then one
        // entry is added per index of Basket.getProducts(). Each entry gets a new Product holding
        // only the apiID, with num from Basket.getCount and the product's name.
        mOrder.orderProducts.items.clear();
        for (int i = 0; i < Basket.getProducts().size(); i++) {
            OrderProduct op = new OrderProduct();
            Product p = Basket.getProduct(i);
            op.product = new Product();
            op.product.apiID = p.apiID;
            op.num = Basket.getCount(p);
            op.productName = p.name;
            mOrder.orderProducts.items.add(op);
        }

        AlmezoVolleyClient.with(this).getCurrentOrderPrivilege(mShopID, mOrder, isSelfTake, new AlmezoApiHandler<CurrentPrivilege>() {
            @Override
            public void onSuccess(int statusCode, CurrentPrivilege response) {
                // A null response leaves the previous privilege and discount fields unchanged.
                if (response != null) {
                    mPrivilege = response;
                    mOrder.discount = response.discount;
                    mOrder.firstDiscount = response.firstDiscount;
                    mOrder.discountDescription = response.discountDescription;

                    mAdapter.setOrder(mOrder);
                    updateView();
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
    }

    private void updateView() {
        // The order price is overwritten by truePrice on each refresh, so creatOrder sends the
        // last truePrice received.
        mOrder.price = mPrivilege.truePrice;
        total_need_pay.setText(priceFormat.format(mPrivilege.truePrice) + " 元");
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_product_goto_pay) {//提交订单
            // The product list is rebuilt again, so the submitted lines match the Basket at the
            // moment of the tap.
            mOrder.orderProducts.items.clear();
            for (int i = 0; i < Basket.getProducts().size(); i++) {
                OrderProduct op = new OrderProduct();
                Product p = Basket.getProduct(i);
                op.product = new Product();
                op.product.apiID = p.apiID;
                op.num = Basket.getCount(p);
                op.productName = p.name;
                mOrder.orderProducts.items.add(op);
            }
            AlmezoVolleyClient.with(getContext()).creatOrder(mShopID, mOrder, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    mOrder.remark = response.remark;
                    // Only the "Create" status resets the basket and starts the created and pay
                    // intents. Any other status is just logged.
                    if (response.status.equals("Create")) {
                        Basket.Reset();
                        Intent intent = new Intent("io.almezo.order.buyer.created");
                        intent.putExtra("OrderID", response.apiID);
                        startIntent(intent);

                        Intent intent2 = new Intent("io.almezo.order.pay");
                        intent2.putExtra("OrderID", response.apiID);
                        startIntent(intent2);
                    } else {
                        Log.e(TAG, "Error Status: " + response.status);
                    }

                }

                @Override
                public void onFailure(int statusCode, String response) {
                    // Only failure bodies containing "operation failed" produce a toast. Every
                    // other failure is silent.
                    if (response.contains("operation failed")) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "订单生成失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // NO_POSITION means the row is no longer bound to an adapter position, so the click is
        // dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (view.getId() == R.id.address_btn) {
            Intent intent = new Intent("io.almezo.order.address");
            intent.putExtra("NeedPopBack", true);
            startIntent(intent);
        }
        // Checking the toggle sends 1 and unchecking it sends 2. updateView runs at once with the
        // old privilege and runs again when the new discount arrives.
        if (view.getId() == R.id.toggle_get) {
            ToggleButton toggle = (ToggleButton) view;
            mOrder.isSelfTake = toggle.isChecked();
            if (mOrder.isSelfTake) {
                mIsSelfTake = 1;
                getPrivilege(mIsSelfTake);
            } else {
                mIsSelfTake = 2;
                getPrivilege(mIsSelfTake);
            }
            updateView();
        }
        if (view.getId() == R.id.order_product_count_cut_down) {
            // The code maps an adapter position to a basket index by subtracting 3, so position 3
            // addresses basket product 0 and position 5 addresses product 2.
            Product product = Basket.getProduct(position - 3);
            if (product != null) {
                Basket.remove(product);
                if (Basket.getTotalCount() > 0) {
                    updateView();
                } else {
                    // Removing the last item leaves the screen through TransitionHelper.pop.
                    // getPrivilege below still runs in both branches.
                    TransitionHelper.with(this).pop();
                }
            }
            getPrivilege(mIsSelfTake);
        }
        if (view.getId() == R.id.order_product_count_cut_up) {
            // Same position-to-index mapping as the decrement case. Here one unit of the product
            // is added, then the discount is requested again.
            Product product = Basket.getProduct(position - 3);
            if (product != null) {
                Basket.add(product);
                if (Basket.getTotalCount() > 0) {
                    updateView();
                } else {
                    TransitionHelper.with(this).pop();
                }
            }
            getPrivilege(mIsSelfTake);
        }
    }
}
