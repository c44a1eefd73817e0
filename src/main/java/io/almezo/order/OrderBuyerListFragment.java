/*
 * Shows one buyer order list for a single state code, fetched page by page from the server into a
 * RecyclerView with pull-to-refresh. getData is the only loader: onCreate, onResume, swipe refresh
 * and scrolling near the end all go through it. They share the Orders list with the adapter, and
 * the mIsLoadingMore and mNoMoreItems flags let only one request run at a time. Row taps reach
 * onItemClick, which picks a screen, dialog or server call from the tapped view and the order's
 * status. The review flow is split: a status tap stores the order and shop ids, and ReviewSend
 * later uses them to mark receipt and post the review.
 */
package io.almezo.order;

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
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.common.ReviewDialogDelegate;
import io.almezo.models.Order;
import io.almezo.models.OrderList;
import io.almezo.models.Review;
import io.almezo.order.buyer.OrderBuyerListAdapter;
import io.almezo.order.shared.RefunDialog;

import java.util.ArrayList;

public class OrderBuyerListFragment extends BaseFragment implements ItemClickListener, ReviewDialogDelegate {

    public static final String TAG = "OrderBuyerListFragment";

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OrderBuyerListAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;

    /**
     * True while a list request is in flight; getData does nothing while it is set, so overlapping
     * calls from onCreate, onResume, refresh and scrolling collapse into one request.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set when a page comes back null or empty; it stops scroll-triggered loading until a forced
     * refresh clears it.
     */
    private boolean mNoMoreItems = false;

    /**
     * State code taken from the "State" argument and sent unchanged with every list request.
     */
    private String CurrentState;
    /**
     * Backing list handed to the adapter in onCreate; getData clears or appends to it in place
     * rather than replacing it, then notifies the adapter.
     */
    private ArrayList<Order> Orders = new ArrayList<>();

    /**
     * Order and shop ids of the last order whose status tap asked for a review; ReviewSend reads
     * them, so they must be set before that callback arrives.
     */
    private String mOrderID;
    private String mShopID;
    /**
     * Result slot written by StateIsChange and by the callback it starts.
     */
    private boolean isChange;

    @Override
    public boolean isEmbedded() {
        return true;
    }

    public OrderBuyerListFragment() {

    }

    /**
     * Builds a list for one state code, passed through the arguments bundle under "State" so it is
     * kept when the fragment is re-created; onCreate reads it back.
     */
    public static OrderBuyerListFragment newInstance(String CurrentState) {
        OrderBuyerListFragment fragment = new OrderBuyerListFragment();

        Bundle args = new Bundle();
        args.putString("State", CurrentState);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, which holds when the fragment is made through
        // newInstance.
        CurrentState = getArguments().getString("State");
        mAdapter = new OrderBuyerListAdapter(getActivity(), Orders);
        // Requests the first page from offset 0 as soon as the fragment is created.
        getData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from offset 0 on each resume; the host pager also calls this directly to refresh
        // every tab, and the dialog flows below call it after they change an order.
        getData(true);
    }

    /**
     * Loads one page of orders for CurrentState. With forceRefresh the offset is 0 and the current
     * list is replaced when the answer arrives; without it the offset is the number of orders
     * already held, so the page is appended. For example, with 20 orders loaded a scroll load asks
     * with skip 20, while a pull-to-refresh asks with skip 0 and clears the 20 before adding the
     * new page.
     */
    private void getData(final boolean forceRefresh) {
        // A call made while another request is pending is dropped, not queued, even if it asks for
        // a refresh.
        if (!mIsLoadingMore) {

            if (forceRefresh) {
                // A refresh re-enables paging that an earlier empty page had stopped.
                mNoMoreItems = false;
            }

            mIsLoadingMore = true;

            int skip = Orders.size();
            if (forceRefresh) {
                skip = 0;
            }

            AlmezoVolleyClient.with(getContext())
                    .getUserOrderList(CurrentState, skip, false, new AlmezoApiHandler<OrderList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderList response) {
                            mIsLoadingMore = false;

                            // The list is cleared only when the new page arrives, so the old rows
                            // stay visible while a refresh is pending.
                            if (forceRefresh) {
                                Orders.clear();
                            }

                            // A null or empty page marks the end. A non-empty page of any size
                            // keeps paging open, so the end is found only by one extra request
                            // that returns nothing.
                            mNoMoreItems = response == null || response.items.size() == 0;
                            if (response != null) {
                                if (response.items.size() != 0) {
                                    Orders.addAll(response.items);
                                }
                            }

                            mSwipeRefreshLayout.setRefreshing(false);
                            mAdapter.notifyDataSetChanged();

                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // On failure the list is left as it was and mNoMoreItems is unchanged,
                            // so the same load can be retried by scrolling or refreshing.
                            mIsLoadingMore = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                            showNetworkToast();
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_order_list, container, false);

        bindViews(rootView);
        attachListeners();

        return rootView;
    }

    private void bindViews(View mRootLayout) {

        mRecyclerView = (RecyclerView) mRootLayout.findViewById(R.id.order_all);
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

    /**
     * Must run after bindViews, since it uses the adapter, layout manager, recycler and refresh
     * layout set up there.
     */
    private void attachListeners() {
        mAdapter.setItemClickListener(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                // Loads the next page once the last visible row is within two of the end: with 20
                // rows, showing position 18 or 19 triggers it. The flags stop repeats while a
                // request runs or after the end was reached.
                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore) {
                    if (!mNoMoreItems) {
                        getData(false);
                    }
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

    /**
     * Routes clicks from the adapter by the id of the tapped child view. The row body opens a
     * detail screen for the order's status, the status label runs the action for that status, and
     * the top area opens the order's shop. NO_POSITION is ignored because it cannot index Orders.
     */
    @Override
    public void onItemClick(final View view, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        if (view.getId() == R.id.whole_commodity) {
            Order order = Orders.get(position);
            if (order.useType.equals("GroupBuy")) {
                // Group-buy orders have no detail screen.
                return;
            } else {
                // Each status string maps to its own implicit intent action carrying the order id;
                // a status not listed here opens nothing.
                if (order.status.equals("Create")) {
                    Intent intent = new Intent("io.almezo.order.buyer.created");
                    intent.putExtra("OrderID", order.apiID);
                    startIntent(intent);
                }
                if (order.status.equals("Pay")) {
                    Intent intent = new Intent("io.almezo.order.buyer.paid");
                    intent.putExtra("OrderID", order.apiID);
                    startIntent(intent);
                }
                if (order.status.equals("Ship")) {
                    Intent intent = new Intent("io.almezo.order.buyer.shipped");
                    intent.putExtra("OrderID", order.apiID);
                    startIntent(intent);
                }
                if (order.status.equals("Confirm")) {
                    Intent intent = new Intent("io.almezo.order.buyer.confirmed");
                    intent.putExtra("OrderID", order.apiID);
                    startIntent(intent);
                }
                if (order.status.equals("Review")) {
                    Intent intent = new Intent("io.almezo.order.buyer.reviewed");
                    intent.putExtra("OrderID", order.apiID);
                    startIntent(intent);
                }
                if (order.status.equals("Cancel")) {
                    Intent intent = new Intent("io.almezo.order.buyer.canceled");
                    intent.putExtra("OrderID", order.apiID);
                    startIntent(intent);
                }
                if (order.status.equals("Refunding")) {
                    Intent intent = new Intent("io.almezo.order.buyer.refunding");
                    intent.putExtra("OrderID", order.apiID);
                    startIntent(intent);
                }
                if (order.status.equals("RefundFinish")) {
                    Intent intent = new Intent("io.almezo.order.buyer.refundFinished");
                    intent.putExtra("OrderID", order.apiID);
                    startIntent(intent);
                }
                if (order.status.equals("RefundApplication")) {
                    Intent intent = new Intent("io.almezo.order.buyer.refundApplication");
                    intent.putExtra("OrderID", order.apiID);
                    startIntent(intent);
                }
            }
        }

        if (view.getId() == R.id.whole_status_tv) {
            final Order order = Orders.get(position);
            if (order.status.equals("Create")) {
                // For this pay type the order is fetched again, and the payment screen opens only
                // if the server still reports the status the list showed.
                if (order.payType.equals("Alipay")) {
                    // The tapped label is disabled while the check runs so repeated taps do not
                    // start several checks; the callbacks below turn it back on.
                    view.setEnabled(false);
                    // Re-check the order status on the server before starting payment.
                    AlmezoVolleyClient.with(this).getOrder(order.apiID, new AlmezoApiHandler<Order>() {
                        @Override
                        public void onSuccess(int statusCode, Order response) {
                            // A different status means the list is out of date, so a toast is
                            // shown instead of the payment screen. getContext is checked because
                            // the callback can arrive after the fragment is detached.
                            if (response.status.equals(order.status)) {
                                view.setEnabled(true);
                                Intent intent = new Intent("io.almezo.order.pay");
                                intent.putExtra("OrderID", order.apiID);
                                startIntent(intent);
                            } else {
                                if (getContext() != null) {
                                    view.setEnabled(true);
                                    Toast.makeText(getContext(), "订单状态已改变，请刷新重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            view.setEnabled(true);
                        }
                    });
                } else {
                    // Other pay types confirm in a dialog and pay through remainPay directly,
                    // without the status check.
                    final AppCompatDialog dialog = new AppCompatDialog(getContext());
                    dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_remain_confirm);
                    View confirm = dialog.findViewById(R.id.btn_confirm);
                    View cancel = dialog.findViewById(R.id.btn_cancel);

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getId() == R.id.btn_confirm) {
                                AlmezoVolleyClient.with(getContext()).remainPay(order.apiID, new AlmezoApiHandler<Order>() {
                                    @Override
                                    public void onSuccess(int statusCode, Order response) {
                                        Intent intent = new Intent("io.almezo.order.pay.success");
                                        intent.putExtra("OrderID", response.apiID);
                                        startIntent(intent);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {
                                        if (getContext() != null) {
                                            Toast.makeText(getContext(), "支付失败，请重试", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                // The dialog closes as soon as the request is sent; the result
                                // arrives later as a success screen or a toast.
                                dialog.dismiss();
                            }
                            if (view.getId() == R.id.btn_cancel) {
                                dialog.dismiss();
                            }
                        }
                    };
                    confirm.setOnClickListener(listener);
                    cancel.setOnClickListener(listener);
                    // Not cancelable, so only the two buttons close it.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            if (order.status.equals("Pay")) {
                RefunDialog refundialog = new RefunDialog(getContext(), order, this, false);
                refundialog.Show();
            }
            if (order.status.equals("Ship")) {
                // Receipt confirmation: the dialog closes only when the server call succeeds, and
                // on failure it stays open for another try after the network toast.
                final AppCompatDialog dialog = new AppCompatDialog(getContext());
                dialog.setContentView(R.layout.dialog_order_receive_confirm);
                dialog.setCancelable(true);
                View cancel_btn = dialog.findViewById(R.id.cancel_btn);
                View confirm_btn = dialog.findViewById(R.id.confirm_btn);


                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.cancel_btn)
                            dialog.dismiss();

                        if (view.getId() == R.id.confirm_btn) {
                            AlmezoVolleyClient.with(getContext()).editOrderConfirm(order.apiID, null, new AlmezoApiHandler<Order>() {
                                @Override
                                public void onSuccess(int statusCode, Order response) {
                                    dialog.dismiss();
                                    // Calling onResume reloads the list from offset 0 so the
                                    // changed status is shown.
                                    OrderBuyerListFragment.this.onResume();
                                }

                                @Override
                                public void onFailure(int statusCode, String response) {
                                    showNetworkToast();
                                }
                            });
                        }
                    }
                };

                cancel_btn.setOnClickListener(clickListener);
                confirm_btn.setOnClickListener(clickListener);
                dialog.show();
            }
            if (order.status.equals("RefundApplication")) {
                RefunDialog refundialog = new RefunDialog(getActivity(), order, this, false);
                refundialog.Show();
            }
            if (order.status.equals("Confirm")) {
                // The order and shop ids are kept in fields because the host opens the review
                // dialog through mListener, and the result comes back later through ReviewSend.
                mOrderID = order.apiID;
                mShopID = order.shop.apiId;
                mListener.onFragmentInteraction("ReviewDialog", this, new Intent());
            }
        }

        // Tapping the shop header opens that order's shop by its id, whatever the order's status.
        if (view.getId() == R.id.top_layout) {
            Order order = Orders.get(position);
            String shopID = order.shop.apiId;
            Intent intent = new Intent("io.almezo.order.goshop");
            intent.putExtra("ShopID", shopID);
            startIntent(intent);
        }
    }

    /**
     * Sets the flag to changed, starts an asynchronous fetch of the order and returns the field at
     * once. The callback clears the flag only if the fetched status equals State, and a failed
     * fetch leaves it set.
     */
    private boolean StateIsChange(String OrderID, final String State) {
        isChange = true;

        AlmezoVolleyClient.with(this).getOrder(OrderID, new AlmezoApiHandler<Order>() {
            @Override
            public void onSuccess(int statusCode, Order response) {
                if (response.status.equals(State)) {
                    isChange = false;
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
        return isChange;
    }

    /**
     * Marks the order received, then posts the review to the order's shop (mShopID). The review is
     * sent only if the first call succeeds, and the list reloads once the review post has answered,
     * whether it succeeded or failed.
     */
    @Override
    public void ReviewSend(final int score, final String content) {
        AlmezoVolleyClient.with(this).editOrderReceive(mOrderID, null, new AlmezoApiHandler<Order>() {
            @Override
            public void onSuccess(int statusCode, Order response) {
                Review review = new Review();
                review.content = content;
                review.score = score;
                AlmezoVolleyClient.with(getContext().getApplicationContext()).postReview(mShopID, review, new AlmezoApiHandler<Review>() {
                    @Override
                    public void onSuccess(int statusCode, Review response) {
                        if (getActivity() != null) Toast.makeText(getActivity(), "评价成功", Toast.LENGTH_SHORT).show();
                        OrderBuyerListFragment.this.onResume();
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "评价失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                        OrderBuyerListFragment.this.onResume();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String response) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "评价失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
