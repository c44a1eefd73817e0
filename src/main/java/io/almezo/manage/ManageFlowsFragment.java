/*
 * Shows a shop's income flows for one period in a swipe-to-refresh list that loads more rows as
 * the user nears the bottom. A refresh asks for the first page from offset 0 and replaces the
 * list. Scrolling near the end asks for the next page, starting at the count of rows the server
 * has returned so far. Only rows whose flowType is "Order" are kept, so the list can be shorter
 * than what the server sent. mIsLoadingMore limits paging to one request at a time, mNoMoreItems
 * stops it at the end, and mRefreshGeneration drops page replies that predate the latest refresh.
 */
package io.almezo.manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.manage.adapter.FlowsListAdapter;
import io.almezo.models.Flows;
import io.almezo.models.FlowsList;
import io.almezo.models.Order;

import java.util.ArrayList;

/**
 * Serves as its own row click listener, turning a tapped row's order into an intent.
 */
public class ManageFlowsFragment extends BaseFragment implements ItemClickListener {
    public static final String TAG = "ManageFlowsFragment";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private FlowsListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Holds only the kept Order rows; onItemClick indexes it with adapter positions.
     */
    private ArrayList<Flows> mList;

    private View NoFlows;
    private TextView NoFlowsHintTv;
    /**
     * Set before a page request goes out and cleared when it settles, so further scroll events
     * cannot start a second request.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set when a page comes back empty or a first page is short, and cleared only when a refresh
     * starts.
     */
    private boolean mNoMoreItems = false;
    /**
     * Bumped on each successful refresh. A page request remembers the value it started with and
     * ignores its reply if the value has changed.
     */
    private int mRefreshGeneration = 0;
    /** Rows the server has given since the last refresh, the dropped ones too: the next offset. */
    private int mServerCount = 0;

    private String ShopID;
    /**
     * Read with a default of "All", so it is never null; getTitle and every request call equals on
     * it.
     */
    private String Type;

    /**
     * Arguments go into the Bundle so they are restored with the fragment. A null type (all
     * flows) is read back as "All".
     */
    public static ManageFlowsFragment newInstance(String shopID, String type) {
        ManageFlowsFragment fragment = new ManageFlowsFragment();
        Bundle args = new Bundle();
        args.putString("ShopID", shopID);
        args.putString("Type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<>();
        ShopID = getArguments().getString("ShopID");
        Type = getArguments().getString("Type", "All");
    }

    @Override
    public String getTitle() {
        // Any type other than Day or Month gets the all-time title.
        return Type.equals("Day") ? "今日累计收入" : Type.equals("Month") ? "本月累计收入" : "累计收入";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_manage_flows, container, false);

        BindView(rootView);
        InitView();

        // Runs on every view creation, so returning to this fragment reloads the first page
        // instead of reusing mList.
        DoRefesh();

        return rootView;
    }

    private void BindView(View view) {
        NoFlows = view.findViewById(R.id.no_flows);
        NoFlowsHintTv = ((TextView) view.findViewById(R.id.no_flows_hint));
        mRecyclerView = (RecyclerView) view.findViewById(R.id.flows_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    }

    private void InitView() {
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        mAdapter = new FlowsListAdapter(getContext(), mList);
        mAdapter.setItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);

                // Triggers within two rows of the end: with 20 rows loaded, last visible index 18
                // or 19 fires it. The flag is set before the request, so the many onScrolled calls
                // of one fling send a single request.
                if (lastVisibleItem >= (totalItemCount - 2) && !mIsLoadingMore && !mNoMoreItems) {
                    mIsLoadingMore = true;
                    LoadMoreFromApi();
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                DoRefesh();
            }
        });
    }

    private void DoRefesh() {
        mNoMoreItems = false;
        // The spinner also shows on the first load, since onCreateView calls this directly.
        mSwipeRefreshLayout.setRefreshing(true);

        // "Day" passes 1, "Month" passes 2, and any other type 0: all flows.
        if (Type.equals("Day")) {
            AlmezoVolleyClient.with(this).getShopFlows(ShopID, 1, 0, 20, new AlmezoApiHandler<FlowsList>() {
                @Override
                public void onSuccess(int statusCode, FlowsList response) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Bumping the generation makes any page reply still in flight for the old list
                    // be ignored. Such a reply will then never clear mIsLoadingMore, so the flag
                    // is reset here instead.
                    mRefreshGeneration++;
                    mIsLoadingMore = false;
                    mList.clear();
                    // The offset starts from the raw row count. With 20 rows of which 15 are
                    // Orders, mList gets 15 rows but the next offset is 20.
                    mServerCount = response.items.size();

                    if (response.items.size() != 0) {
                        if (response.items.size() < 10) {
                            mNoMoreItems = true;
                        }

                        for (int i = 0; i < response.items.size(); i++) {
                            Flows flows = response.items.get(i);
                            // Rows of any other flowType are dropped from view but still counted
                            // in mServerCount.
                            if (flows.flowType.equals("Order")) {
                                mList.add(flows);
                            }
                        }

                        NoFlows.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyDataSetChanged();
                        // The hint view only shows when the server returned no rows at all.
                        NoFlows.setVisibility(View.VISIBLE);
                        NoFlowsHintTv.setText("您今日还没有收入");
                    }
                }//end of onSuccess

                @Override
                public void onFailure(int statusCode, String response) {
                    // mList and the generation stay as they were, so the old rows remain on screen
                    // and pending page replies still apply.
                    mSwipeRefreshLayout.setRefreshing(false);
                    showNetworkToast();
                }
            });
        }

        if (!Type.equals("Day")) {
            // Handled the same way as the Day branch, with the period code taken from Type and the
            // empty hint matched to it.
            AlmezoVolleyClient.with(this).getShopFlows(ShopID, Type.equals("Month") ? 2 : 0, 0, 20, new AlmezoApiHandler<FlowsList>() {
                @Override
                public void onSuccess(int statusCode, FlowsList response) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mRefreshGeneration++;
                    mIsLoadingMore = false;
                    mList.clear();
                    mServerCount = response.items.size();

                    if (response.items.size() != 0) {
                        if (response.items.size() < 10) {
                            mNoMoreItems = true;
                        }

                        for (int i = 0; i < response.items.size(); i++) {
                            Flows flows = response.items.get(i);
                            if (flows.flowType.equals("Order")) {
                                mList.add(flows);
                            }
                        }

                        NoFlows.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyDataSetChanged();
                        NoFlowsHintTv.setText(Type.equals("Month") ? "您本月还没有收入" : "您还没有收入");
                        NoFlows.setVisibility(View.VISIBLE);
                    }
                }//end of onSuccess

                @Override
                public void onFailure(int statusCode, String response) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    showNetworkToast();
                }
            });
        }
    }

    private void LoadMoreFromApi() {
        // Captured before the request so the reply can tell whether a refresh finished in the
        // meantime.
        final int generation = mRefreshGeneration;
        if (Type.equals("Day")) {
            // The offset counts every row the server gave, so the rows dropped below are not asked
            // for again.
            AlmezoVolleyClient.with(this).getShopFlows(ShopID, 1, mServerCount, 0, new AlmezoApiHandler<FlowsList>() {
                @Override
                public void onSuccess(int statusCode, FlowsList response) {
                    // A refresh has replaced the list since this request went out. Appending would
                    // mix old rows into the new list, and the refresh has already cleared
                    // mIsLoadingMore.
                    if (generation != mRefreshGeneration) {
                        return;
                    }
                    mIsLoadingMore = false;
                    int currentCount = mList.size();
                    // Counts every returned row, dropped ones included, so the next offset moves
                    // past all of them.
                    mServerCount += response.items.size();

                    if (response.items.size() == 0) {
                        // On this path only an empty page ends paging; until then, each
                        // near-bottom scroll asks again.
                        mNoMoreItems = true;
                    } else {
                        for (int i = 0; i < response.items.size(); i++) {
                            Flows flows = response.items.get(i);
                            if (flows.flowType.equals("Order")) {
                                mList.add(flows);
                                // Notifying each appended row at its final index leaves the
                                // existing rows in place.
                                mAdapter.notifyItemInserted(mList.size() - 1);
                            }
                        }
                    }
                }//end of onSuccess

                @Override
                public void onFailure(int statusCode, String response) {
                    // A stale failure must not clear the flag, since it may now guard a request
                    // made after the refresh.
                    if (generation == mRefreshGeneration) {
                        mIsLoadingMore = false;
                    }
                    showNetworkToast();
                }
            });
        }

        if (!Type.equals("Day")) {
            // Mirrors the Day branch, using the Month or all-period code.
            AlmezoVolleyClient.with(this).getShopFlows(ShopID, Type.equals("Month") ? 2 : 0, mServerCount, 0, new AlmezoApiHandler<FlowsList>() {
                @Override
                public void onSuccess(int statusCode, FlowsList response) {
                    if (generation != mRefreshGeneration) {
                        return;
                    }
                    mIsLoadingMore = false;
                    int currentCount = mList.size();
                    mServerCount += response.items.size();
                    if (response.items.size() == 0) {
                        mNoMoreItems = true;
                    } else {
                        for (int i = 0; i < response.items.size(); i++) {
                            Flows flows = response.items.get(i);
                            if (flows.flowType.equals("Order")) {
                                mList.add(flows);
                                mAdapter.notifyItemInserted(mList.size() - 1);
                            }
                        }
                    }
                }//end of onSuccess

                @Override
                public void onFailure(int statusCode, String response) {
                    if (generation == mRefreshGeneration) {
                        mIsLoadingMore = false;
                    }
                    showNetworkToast();
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // RecyclerView reports NO_POSITION for a row that has no adapter position, such as one
        // being removed.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The position indexes mList directly, so the adapter must show mList's rows in the same
        // order.
        Order order = mList.get(position).order;

        // A flow with no order attached does nothing when tapped.
        if (order == null)
            return;

        // Acts only on taps on the row view itself; other view ids passed to this listener are
        // ignored.
        if (view.getId() == R.id.flows_item) {
            // Confirm and Review each map to their own intent action that carries the order's
            // apiID. Any other status does nothing.
            if (order.status.equals("Confirm")) {
                Intent intent = new Intent("io.almezo.manage.confirmed");
                intent.putExtra("OrderID", order.apiID);
                startIntent(intent);
            }
            if (order.status.equals("Review")) {
                Intent intent = new Intent("io.almezo.manage.reviewed");
                intent.putExtra("OrderID", order.apiID);
                startIntent(intent);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds no menu items of its own.
        super.onCreateOptionsMenu(menu, inflater);
    }
}
