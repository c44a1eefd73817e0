/*
 * Shows one order's details for a buyer, loading the order and then its products in two chained
 * requests keyed by the order id from the arguments. The adapter is built in onCreate around a
 * product list that the product request later fills in place. It receives the order through
 * setOrder once that request succeeds. The bottom action layout is hidden, and the only row click
 * handled opens a chat intent for the order's shop.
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
import io.almezo.order.buyer.OrderBuyerCanceledAdapter;

import java.util.ArrayList;

public class OrderBuyerCanceledFragment extends BaseFragment implements
    View.OnClickListener, ItemClickListener {

  public static final String TAG = "OrderBuyerCanceledFragment";

  private RecyclerView mRecyclerView;
  private LinearLayoutManager mLayoutManager;
  private OrderBuyerCanceledAdapter mAdapter;

  private View mActionLayout;
  private TextView mActionButton;

  private String mOrderID;
  private Order mOrder;
  private View mRealLayout;
  /**
   * The same list instance is handed to the adapter in onCreate and is cleared and refilled, never
   * replaced, so the adapter sees new items after notifyDataSetChanged.
   */
  private ArrayList<OrderProduct> mProducts;

  public static OrderBuyerCanceledFragment newInstance(String orderID) {
    OrderBuyerCanceledFragment fragment = new OrderBuyerCanceledFragment();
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
    // mOrder is still null at this point; the loaded order reaches the adapter later through
    // setOrder.
    mAdapter = new OrderBuyerCanceledAdapter(getContext(), mOrder, mProducts);
  }

  @Override
  public boolean onBackClicked() {
    // Back is answered by sending an intent with this action through startIntent and returning
    // true.
    Intent intent = new Intent("io.almezo.order.back");
    startIntent(intent);
    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    View rootView = inflater.inflate(R.layout.fragment_order_all, container, false);

    // Views must be bound before listeners are attached, and attachListeners relies on the adapter
    // already created in onCreate.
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
    mActionLayout.setVisibility(View.GONE);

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
    // With no order id, because the arguments are absent or the id is empty, no request is made
    // and the views keep their layout defaults.
    if (!TextUtils.isEmpty(mOrderID)) {
      AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
        @Override
        public void onSuccess(int statusCode, Order response) {
          mOrder = response;
          mAdapter.setOrder(mOrder);
          mAdapter.notifyDataSetChanged();

          // Products are requested only after the order loads. If either request fails, a toast is
          // shown and the views are left as they are.
          AlmezoVolleyClient.with(OrderBuyerCanceledFragment.this)
              .getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                @Override
                public void onSuccess(int statusCode, OrderProductList response) {
                  mProducts.clear();
                  mProducts.addAll(response.items);
                  mAdapter.notifyDataSetChanged();
                  // The real layout becomes visible only after both the order and its products
                  // have loaded.
                  mRealLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(int statusCode, String response) {
                  // The response may arrive after the fragment has detached, so the toast is shown
                  // only while an activity is attached.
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
    // Rows report clicks on their child views. Only address_edit_btn is handled, and it sends an
    // in-chat intent carrying the apiId of the loaded order's shop.
    if (view.getId() == R.id.address_edit_btn) {
      Intent intent = new Intent("io.almezo.order.in.chat");
      intent.putExtra("ShopID", mOrder.shop.apiId);
      startIntent(intent);
    }
  }
}
