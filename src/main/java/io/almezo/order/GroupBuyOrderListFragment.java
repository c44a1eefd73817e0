/*
 * Shows the user's group-buy orders in a RecyclerView that pages on scroll and reloads on swipe,
 * on creation and on every resume. getData fetches a page through
 * AlmezoVolleyClient.getUserOrderList, offset by the number of orders already held, writes the
 * result into Orders, which is the list handed to GroupBuyOrderListAdapter in onCreate, and then
 * calls notifyDataSetChanged. The flags mIsLoadingMore and mNoMoreItems are shared by the scroll
 * listener, the swipe refresh and the lifecycle calls, so only one request runs at a time and
 * paging stops after an empty page. onItemClick handles three tappable child views of a row: a
 * contact dialog, a refund request for paid orders, and a QR-code screen.
 */
package io.almezo.order;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import io.almezo.models.OrderList;
import io.almezo.order.adapter.GroupBuyOrderListAdapter;

import java.util.ArrayList;

public class GroupBuyOrderListFragment extends BaseFragment implements ItemClickListener {

    public static final String TAG = GroupBuyOrderListFragment.class.getSimpleName();

    private String mShopID;
    private String mOrderID;

    /**
     * True while a request is in flight; getData returns at once while it is set, and both
     * response callbacks clear it.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set when a response is null or has no items; it stops the scroll listener from asking for
     * more until a forced refresh clears it.
     */
    private boolean mNoMoreItems = false;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private GroupBuyOrderListAdapter mAdapter;

    /**
     * Backing list for the adapter; the positions passed to onItemClick index into it.
     */
    private ArrayList<Order> Orders = new ArrayList<>();

    @Override
    public String getTitle() {
        return "我的团购";
    }

    public static GroupBuyOrderListFragment newInstance() {
        GroupBuyOrderListFragment fragment = new GroupBuyOrderListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new GroupBuyOrderListAdapter(getActivity(), Orders);
        getData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        getData(true);
    }

    /**
     * Loads one page. A forced refresh resets mNoMoreItems and asks from offset 0; otherwise the
     * offset is the count already held, so with 20 orders loaded the next request uses skip 20.
     * Orders is cleared only when the forced response arrives, so the old rows stay on screen
     * until then.
     */
    private void getData(final boolean forceRefresh) {
        if (mIsLoadingMore) {
            return;
        }

        if (forceRefresh) {
            mNoMoreItems = false;
        }
        mIsLoadingMore = true;

        int skip = Orders.size();
        if (forceRefresh) {
            skip = 0;
        }

        AlmezoVolleyClient.with(getContext()).getUserOrderList("0", skip, true, new AlmezoApiHandler<OrderList>() {
            @Override
            public void onSuccess(int statusCode, OrderList response) {
                mIsLoadingMore = false;

                if (forceRefresh) {
                    Orders.clear();
                }
                // A null or empty page marks the end of the list; a non-empty page is appended
                // after any clearing above.
                mNoMoreItems = response == null || response.items.size() == 0;
                if (response != null && response.items.size() != 0) {
                    Orders.addAll(response.items);
                }
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                mIsLoadingMore = false;
                mSwipeRefreshLayout.setRefreshing(false);

                showNetworkToast();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_group_buy, container, false);
        bindViews(rootView);
        attachListeners();
        return rootView;
    }

    private void bindViews(View mRootLayout) {
        mRecyclerView = (RecyclerView) mRootLayout.findViewById(R.id.order_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootLayout.findViewById(R.id.swipeRefreshLayout);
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
        mAdapter.setItemClickListener(this);
        // Requests the next page when the last visible row is within two of the end: with 20 rows,
        // reaching position 18 triggers it. The loading and no-more flags keep repeated scroll
        // events from sending duplicate requests.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
                    getData(false);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });
    }

    @Override
    public void onItemClick(final View view, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (view.getId() == R.id.action_contact) {
            // Offers calling the shop, copying its pickup address, or closing. The call button
            // sends an implicit intent with the telephone in the Phone extra and leaves the dialog
            // open, while the address button also dismisses it.
            final Order order = Orders.get(position);
            final AppCompatDialog dialog = new AppCompatDialog(view.getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_chat);
            dialog.setCancelable(true);
            dialog.show();

            TextView callBtn = (TextView) dialog.findViewById(R.id.call_btn);
            callBtn.setText("拨打电话：" + order.shop.telephone);
            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("io.almezo.order.phone");
                    intent.putExtra("Phone", order.shop.telephone);
                    startIntent(intent);
                }
            });

            TextView addressBtn = (TextView) dialog.findViewById(R.id.address_btn);
            addressBtn.setText("提货地址：" + order.shop.fullAddress);
            addressBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment may be detached by the time of the tap, so the address is
                    // copied and the toast shown only with a live context.
                    if (getContext() != null) {
                        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(order.shop.fullAddress);
                        Toast.makeText(getContext(), "已复制地址到剪贴板", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });

            View cancel = dialog.findViewById(R.id.cancel_btn);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (view.getId() == R.id.whole_status_tv) {
            // With no orders there is nothing to index, so only a toast is shown.
            if (Orders.size() == 0) {
                Toast.makeText(getActivity(), "取消订单", Toast.LENGTH_LONG).show();
            } else {
                final Order order = Orders.get(position);

                // 退款
                if (order.status.equals("Pay")) {
                    // Disabling the status view blocks a second dialog or refund request while
                    // this one is open; each exit path below re-enables it.
                    view.setEnabled(false);
                    final AppCompatDialog dialog = new AppCompatDialog(view.getContext());
                    dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_cancel_order);
                    dialog.setCancelable(true);
                    // dismiss() does not fire this listener, so it covers only back-press or
                    // outside-touch cancels; the cancel button re-enables the view itself.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            view.setEnabled(true);
                        }
                    });
                    dialog.show();

                    TextView cancelContentView = (TextView) dialog.findViewById(R.id.cancel_content);

                    View cancel = dialog.findViewById(R.id.cancel_btn);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            view.setEnabled(true);
                        }
                    });

                    View confirm = dialog.findViewById(R.id.confirm_btn);
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed right after the request is sent, so the
                            // status view stays disabled until one of these callbacks runs.
                            AlmezoVolleyClient.with(getContext()).cationRefund(order.apiID, order, new AlmezoApiHandler<Order>() {
                                @Override
                                public void onSuccess(int statusCode, Order response) {
                                    view.setEnabled(true);
                                    // Only a Refunding reply counts as success; the order object
                                    // in Orders is updated in place so the row redraws with the
                                    // new status.
                                    if (response.status.equals("Refunding")) {
                                        order.status = response.status;
                                        mAdapter.notifyDataSetChanged();
                                    } else if (getContext() != null) {
                                        Toast.makeText(getContext(), "取消订单失败，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String response) {
                                    view.setEnabled(true);
                                    if (getContext() != null) {
                                        Toast.makeText(getContext(), "取消订单失败，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            dialog.dismiss();
                        }
                    });
                }
            }
        } else if (view.getId() == R.id.take_qr_code) {
            // Opens the QR-code screen through an implicit intent carrying the order's apiID in
            // the OrderID extra.
            final Order order = Orders.get(position);
            Intent intent = new Intent("io.almezo.order.qr");
            intent.putExtra("OrderID", order.apiID);
            startIntent(intent);
        }
    }
}
