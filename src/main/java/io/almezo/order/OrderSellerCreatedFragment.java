/*
 * Loads one order by the ID in its arguments and shows it with its products in a list. From this
 * screen the seller can open a price-editing dialog or send a phone action for the order's
 * contact. onCreate reads the ID and builds the adapter over a product list that is later refilled
 * in place. onCreateView binds the views and then the listeners. Every onResume runs getData,
 * which fetches the order first and then its products. Going back and going to the phone screen
 * are both sent as action-named intents through startIntent.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import io.almezo.order.seller.OrderSellerCreatedAdapter;
import io.almezo.order.shared.EditPriceDialog;

import java.util.ArrayList;

public class OrderSellerCreatedFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {

    public final static String TAG = "OrderSellerCreatedFragment";

    /**
     * Read from the "OrderID" argument; when it is absent or empty, getData sends no request and
     * the inflated layout is left as it was.
     */
    private String mOrderID;
    /**
     * Null until the order request succeeds; it is then handed to the adapter and read by the
     * price dialog and the phone click.
     */
    private Order mOrder;

    /**
     * Created once in onCreate and passed to the adapter; getData clears and refills this same
     * instance instead of assigning a new list.
     */
    private ArrayList<OrderProduct> mProducts;

    private OrderSellerCreatedAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private RecyclerView mRecyclerView;
    private View mActionLayout;
    private TextView mActionButton;
    private View mRealLayout;

    // --------------------------------------------------------------------

    public static OrderSellerCreatedFragment newInstance(String orderID) {
        OrderSellerCreatedFragment fragment = new OrderSellerCreatedFragment();

        Bundle args = new Bundle();
        // The key here must match the one onCreate reads back.
        args.putString("OrderID", orderID);

        fragment.setArguments(args);

        return fragment;
    }

    public OrderSellerCreatedFragment() {
    }

    @Override
    public String getTitle() {
        return "订单详情";
    }

    // --------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mOrderID = getArguments().getString("OrderID");
        }

        mProducts = new ArrayList<>();

        // mOrder is still null at this point; the adapter receives the real order through setOrder
        // once getOrder succeeds.
        mAdapter = new OrderSellerCreatedAdapter(getContext(), mOrder, mProducts);
    }

    @Override
    public boolean onBackClicked() {
        // Back navigation is sent as an intent with this action; the method then reports the back
        // press as handled by returning true.
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_order_all, container, false);

        // Binding must come before attachListeners, which sets listeners on the button and adapter
        // that binding and setupViews prepare.
        bindViews(rootView);

        attachListeners();

        return rootView;
    }

    private void bindViews(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        mActionLayout = rootView.findViewById(R.id.action_layout);
        mActionButton = (TextView) rootView.findViewById(R.id.action_btn);

        mRealLayout = rootView.findViewById(R.id.real_layout);

        // Runs only after the field lookups above, since it configures the views they return.
        setupViews();
    }

    private void setupViews() {
        // The label is set in code; a click on this button is handled in onClick and opens the
        // price dialog.
        mActionButton.setText("修改价格");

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

    /**
     * The products request is sent only after the order request succeeds, so the adapter has its
     * order before any products arrive. The real layout is made visible only when both succeed. A
     * failure of either request shows a short message.
     */
    private void getData() {
        // With an empty or null ID both requests are skipped, so mOrder and the product list keep
        // their previous contents.
        if (!TextUtils.isEmpty(mOrderID)) {
            // get Order
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    // The order is stored before the products request is sent, so the adapter and
                    // the price dialog have it even if the products request later fails.
                    mOrder = response;

                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    // get products
                    AlmezoVolleyClient.with(OrderSellerCreatedFragment.this).
                            getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                                @Override
                                public void onSuccess(int statusCode, OrderProductList response) {
                                    // Clearing before adding keeps the repeated loads on each
                                    // resume from duplicating products.
                                    mProducts.clear();
                                    mProducts.addAll(response.items);

                                    mAdapter.notifyDataSetChanged();

                                    // show
                                    mRealLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onFailure(int statusCode, String response) {
                                    // The reply can arrive after the fragment has left its
                                    // activity; the null check keeps the toast from being built
                                    // without one.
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
    public void onResume() {
        super.onResume();

        // Each resume refetches both the order and its products, so the screen is rebuilt from the
        // server whenever the fragment returns to the front.
        getData();
    }

    // --------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_btn) {
            // show dialog
            EditPriceDialog dialog = new EditPriceDialog(getActivity(), mOrder, this);
            dialog.Show();
        }
    }

    /**
     * Only a click on the address edit button acts. It sends the order's telephone as the "Phone"
     * extra, or the ordering user's username when the telephone is null; if both are null, nothing
     * is sent.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.address_edit_btn) {
            if (view.getId() == R.id.address_edit_btn) {
                if (mOrder.telephone != null) {
                    Intent intent = new Intent("io.almezo.order.phone");

                    Log.i("Order Phone", mOrder.telephone);
                    intent.putExtra("Phone", mOrder.telephone);
                    startIntent(intent);
                } else if (mOrder.user.username != null) {
                    Intent intent = new Intent("io.almezo.order.phone");

                    Log.i("Order Phone", mOrder.user.username);
                    intent.putExtra("Phone", mOrder.user.username);
                    startIntent(intent);
                }
            }
        }
    }


}
