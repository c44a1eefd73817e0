/*
 * Shows the seller's view of one shipped order. The order ID from the arguments drives two chained
 * requests: first the order, then its products. Their results populate a RecyclerView adapter that
 * shares the mProducts list object with this fragment. The fragment listens both to the action
 * button interface and to item clicks from the adapter. Only the address-edit item click does
 * anything: it sends the loaded order's telephone in an intent. onCreate builds the list and
 * adapter, and onCreateView then binds the views, registers the item listener and starts loading,
 * in that order.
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
import io.almezo.order.seller.OrderSellerShippedAdapter;

import java.util.ArrayList;

public class OrderSellerShippedFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {
    public static final String TAG = "OrderSellerShippedFragment";
    private OrderSellerShippedAdapter mAdapter;
    private String mOrderID;
    private TextView mActionButton;
    private ArrayList<OrderProduct> mProducts;
    private View mRealLayout;
    private View mActionLayout;
    private Order mOrder;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager  mLayoutManager;

    public OrderSellerShippedFragment() {
    }


    /**
     * The ID is stored under "OrderID" for onCreate to read. When it is null or empty, getData
     * skips both requests and this fragment never reveals the content layout.
     */
    public static OrderSellerShippedFragment newInstance(String OrderID) {
        OrderSellerShippedFragment fragment = new OrderSellerShippedFragment();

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
        // No order exists yet at this point. getData supplies it later with setOrder once the
        // first request succeeds.
        mAdapter = new OrderSellerShippedAdapter(getContext(), mOrder, mProducts);
    }

    @Override
    public boolean onBackClicked() {
        // A back press becomes an "io.almezo.order.back" intent passed to startIntent, and the
        // method returns true.
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_order_all, container, false);

        // bindViews has to run before getData, because the response callbacks make mRealLayout
        // visible.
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
        // The action row of the shared fragment_order_all layout is hidden, and attachListeners
        // wires only the adapter's item clicks.
        mActionLayout.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    private void attachListeners() {
        // Item clicks inside adapter rows arrive at onItemClick.
        mAdapter.setItemClickListener(this);
    }

    /**
     * The product request depends on the order request succeeding first. Both failure handlers
     * show a toast, and on error the real layout stays hidden.
     */
    private void getData() {
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    // The order is assigned to the field before products are requested, so
                    // onItemClick can read its telephone once it is loaded.
                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    AlmezoVolleyClient.with(OrderSellerShippedFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderProductList response) {
                            // Replacing the contents, rather than appending to them, keeps a
                            // repeated load from duplicating rows. For example, 2 existing items
                            // reloaded as 2 stay 2.
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();
                            // The content is revealed only after both requests have succeeded.
                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // getActivity returns null once the fragment has detached, and a late
                            // callback then skips the toast that would need that context.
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
        // Any other clicked view is ignored, and the position argument is not used. The telephone
        // goes out under the "Phone" extra key.
        if (view.getId() == R.id.address_edit_btn) {
            Intent intent = new Intent("io.almezo.order.phone");
            intent.putExtra("Phone", mOrder.telephone);
            startIntent(intent);
        }
    }
}
