/*
 * Shows the seller's view of one order that is being refunded. The order ID passed in the
 * arguments drives two chained network requests, and their results fill a RecyclerView adapter. A
 * tap on the adapter's address-edit button sends an intent carrying the order's telephone.
 * onCreate must run before onCreateView, because it creates the product list and the adapter that
 * setupViews attaches. The same mProducts list object given to the adapter is later refilled in
 * place, and notifyDataSetChanged follows, to show new rows.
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
import io.almezo.order.seller.OrderSellerRefundingAdapter;

import java.util.ArrayList;

public class OrderSellerRefundingFragment extends BaseFragment implements ItemClickListener {
    public static final String TAG = "OrderBuyerRefundingFragment";
    private OrderSellerRefundingAdapter mAdapter;
    private NumberPicker expressPicker;
    private String mOrderID;
    private TextView mActionButton;
    private ArrayList<OrderProduct> mProducts;
    private View mRealLayout;
    private View mActionLayout;
    private Order mOrder;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    public OrderSellerRefundingFragment() {
    }

    /**
     * Stores the ID under the "OrderID" argument key, which onCreate reads back. A null or empty
     * ID makes getData skip both requests, so this fragment never makes the content layout
     * visible.
     */
    public static OrderSellerRefundingFragment newInstance(String OrderID) {
        OrderSellerRefundingFragment fragment = new OrderSellerRefundingFragment();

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
        // mOrder is still null at this point. The adapter receives the loaded order later, through
        // setOrder in getData.
        mAdapter = new OrderSellerRefundingAdapter(getContext(), mOrder, mProducts);
    }

    @Override
    public boolean onBackClicked() {
        // Back is answered by handing an "io.almezo.order.back" intent to startIntent; the method
        // then returns true.
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_order_all, container, false);

        // The order matters here. attachListeners needs the adapter built in onCreate, and the
        // getData callbacks touch mRealLayout, which bindViews assigns.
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
        // The action row of the shared fragment_order_all layout is hidden on this screen.
        // mActionButton is bound, but nothing registers a listener on it.
        mActionLayout.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }



    private void attachListeners() {
        // Clicks inside adapter rows are routed to onItemClick below.
        mAdapter.setItemClickListener(this);
    }

    /**
     * The product request is only sent after the order request succeeds. Either failure shows a
     * toast and leaves the real layout hidden.
     */
    private void getData() {
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    // Keeping the order in the field lets onItemClick read its telephone after
                    // loading.
                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    AlmezoVolleyClient.with(OrderSellerRefundingFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            // clear followed by addAll replaces the rows rather than appending, so
                            // a repeated getData that returns 3 items leaves 3 rows, not 6.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // A response can arrive after the fragment has detached, when
                            // getActivity returns null. The toast needs that context, so it is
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
    public void onItemClick(View view, int position) {
        // Only the address-edit view reacts, and the position is ignored. The loaded order's
        // telephone is sent as the "Phone" extra.
        if (view.getId() == R.id.address_edit_btn) {
            Intent intent = new Intent("io.almezo.order.phone");
            intent.putExtra("Phone", mOrder.telephone);
            startIntent(intent);
        }
    }
}
