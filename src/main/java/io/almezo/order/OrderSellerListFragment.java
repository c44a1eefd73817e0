/*
 * Shows a seller's shop orders, filtered by a state and a time code, in a paged list. Further
 * pages load as the user scrolls, and the list reloads on pull-to-refresh, on resume or when a new
 * time filter is set. getData appends to or clears the Orders list that the adapter was built
 * with. Its mIsLoadingMore flag allows only one request at a time, and mNoMoreItems stops scroll
 * loading after an empty page. A tapped order is routed by its status string to one of several
 * detail-screen intents that carry its ID.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Order;
import io.almezo.models.OrderList;
import io.almezo.order.seller.OrderSellerListNewAdapter;

import java.util.ArrayList;

public class OrderSellerListFragment extends BaseFragment implements ItemClickListener {

    public final static String TAG = "OrderSellerListFragment";

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OrderSellerListNewAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;

    /**
     * Both filter values are sent with every page request; onCreate replaces these defaults from
     * the arguments, and Filtrate replaces the time code.
     */
    private String CurrentState = "0";
    private String CurrentTime = "0";
    private String mShopID;

    /**
     * True while a request is in flight; getData ignores calls until the success or failure
     * callback clears it.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set when a page comes back null or empty; the scroll listener then stops requesting more
     * until a forced refresh resets it.
     */
    private boolean mNoMoreItems = false;

    private String str;
    private String courierID;
    /**
     * The list the adapter was built with; getData changes it in place, and onItemClick indexes it
     * by adapter position.
     */
    private ArrayList<Order> Orders = new ArrayList<>();

    @Override
    public boolean isEmbedded() {
        return true;
    }

    public static OrderSellerListFragment newInstance(String state, String time) {
        OrderSellerListFragment fragment = new OrderSellerListFragment();

        Bundle args = new Bundle();
        args.putString("State", state);
        args.putString("Time", time);

        fragment.setArguments(args);

        return fragment;
    }

    public OrderSellerListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read without a null check; newInstance always sets them with both keys.
        CurrentState = getArguments().getString("State");
        CurrentTime = getArguments().getString("Time");

        mAdapter = new OrderSellerListNewAdapter(getActivity(), Orders);

        // get shop id
        mShopID = DataStore.from(getActivity()).GetUser(AppState.Username).shop.apiId;

        // The first page is requested here; onResume reloads it (the pager passes its own
        // onResume on, so the lists are fresh when the seller comes back to them).
        getData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        getData(true);
    }

    /**
     * Sets the time code and reloads from offset zero. If a request is already running, the reload
     * is dropped, but the stored code is still used by the next request.
     */
    public void Filtrate(String TimeCode) {
        CurrentTime = TimeCode;
        getData(true);
    }


    /**
     * A forced refresh starts at offset 0 and clears Orders when the reply arrives. Otherwise the
     * offset is the number of orders already held: with 20 loaded, the next request asks from 20.
     */
    private void getData(final boolean forceRefresh) {
        if (!mIsLoadingMore) {
            if (forceRefresh) {
                mNoMoreItems = false;
            }
            mIsLoadingMore = true;

            int offset = Orders.size();
            if (forceRefresh) {
                offset = 0;
            }

            AlmezoVolleyClient.with(getContext()).
                    getShopOrderListNew(mShopID, CurrentState, CurrentTime, offset, new AlmezoApiHandler<OrderList>() {
                        @Override
                        public void onSuccess(int statusCode, OrderList response) {
                            mIsLoadingMore = false;
                            if (forceRefresh) {
                                // Clearing happens in the callback rather than before the request,
                                // so the old rows stay on screen while a refresh is loading.
                                Orders.clear();
                            }
                            // A null or empty page marks the end of the list; a non-empty page is
                            // appended after the existing rows.
                            mNoMoreItems = response == null || response.items.size() == 0;
                            if (response != null && response.items.size() != 0) {
                                Orders.addAll(response.items);
                            }
                            // Both callbacks stop the refresh spinner, whether the request came
                            // from a swipe, a scroll or a resume.
                            mSwipeRefreshLayout.setRefreshing(false);

                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // Clearing the flag on failure lets the next scroll or refresh try
                            // again; Orders and mNoMoreItems are left as they were.
                            mIsLoadingMore = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                            showNetworkToast();
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_list, container, false);

        bindViews(rootView);

        attachListeners();

        return rootView;
    }

    private void bindViews(View mRootLayout) {
        mRecyclerView = (RecyclerView) mRootLayout.findViewById(R.id.order_all);

        // Add divider line
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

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

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page is requested when the last visible row is within two of the end.
                // With 20 items, positions 18 and 19 trigger it. The flags are tested here as
                // well, so scrolling does not keep calling getData while a page is loading or
                // after the last page.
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

    // --------------------------------------------------------------------

    @Override
    public void onItemClick(View view, int position) {
        // RecyclerView reports NO_POSITION for a row that is being removed or is not yet laid out,
        // and that value is not a valid index into Orders.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (view.getId() == R.id.new_order_item) {
            // A known position indexes Orders directly, the same list the adapter shows.
            Order order = Orders.get(position);
            // Each recognised status sends its own action with the order's apiID under "OrderID",
            // and a status matching none of them does nothing. The checks are separate ifs, but
            // because the strings differ, at most one can match.
            if (order.status.equals("Create")) {
                Intent intent = new Intent("io.almezo.order.seller.created");

                // OrderID
                intent.putExtra("OrderID", order.apiID);
                startIntent(intent);
            }
            if (order.status.equals("Pay")) {
                Intent intent = new Intent("io.almezo.order.seller.paid");

                // OrderID
                intent.putExtra("OrderID", order.apiID);
                startIntent(intent);
            }
            if (order.status.equals("Ship")) {
                Intent intent = new Intent("io.almezo.order.seller.shipped");

                // OrderID
                intent.putExtra("OrderID", order.apiID);
                startIntent(intent);
            }
            if (order.status.equals("Confirm")) {
                Intent intent = new Intent("io.almezo.order.seller.confirmed");

                // OrderID
                intent.putExtra("OrderID", order.apiID);
                startIntent(intent);
            }
            if (order.status.equals("Review")) {
                Intent intent = new Intent("io.almezo.order.seller.reviewed");

                // OrderID
                intent.putExtra("OrderID", order.apiID);
                startIntent(intent);
            }
            if (order.status.equals("Cancel")) {
                Intent intent = new Intent("io.almezo.order.seller.canceled");

                // OrderID
                intent.putExtra("OrderID", order.apiID);
                startIntent(intent);
            }
            if (order.status.equals("Refunding")) {
                Intent intent = new Intent("io.almezo.order.seller.refunding");

                // OrderID
                intent.putExtra("OrderID", order.apiID);
                startIntent(intent);
            }
            if (order.status.equals("RefundApplication")) {
                Intent intent = new Intent("io.almezo.order.seller.refundApplication");

                // OrderID
                intent.putExtra("OrderID", order.apiID);
                startIntent(intent);
            }
            if (order.status.equals("RefundFinish")) {
                Intent intent = new Intent("io.almezo.order.seller.refundFinished");

                // OrderID
                intent.putExtra("OrderID", order.apiID);
                startIntent(intent);
            }
        }
    }
}
