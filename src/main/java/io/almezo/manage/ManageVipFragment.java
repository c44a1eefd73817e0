/*
 * Shows a shop's fans in a list that pages as it scrolls and can be pulled to refresh, with action
 * buttons that open the privilege, coupon and fsend screens by intent action. The shop id arrives
 * through newInstance arguments and is read in onCreate. onCreateView then binds views, sets up
 * the list, wires listeners and calls DoRefesh for the first page. Scrolling near the end calls
 * LoadMoreFromApi, which appends the next page. mIsLoadingMore, mNoMoreItems and mReloadCount are
 * shared between the scroll listener, refresh and page callbacks to stop overlapping loads, stop
 * at the end and drop stale pages. Tapping a row opens that user's expense screen.
 */
package io.almezo.manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.manage.adapter.VipListAdapter;
import io.almezo.models.Fans;
import io.almezo.models.FansList;
import io.almezo.models.User;

import java.util.ArrayList;

public class ManageVipFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {
    public static final String TAG = "ManageVipFragment";

    /**
     * Read from the arguments in onCreate and sent with every fans request and with the coupon,
     * fsend and expense intents.
     */
    private String ShopID;

    /**
     * Created in onCreate rather than onCreateView, so a recreated view reuses the same instance;
     * DoRefesh still empties it on each load.
     */
    private ArrayList<Fans> mList;
    private VipListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private View NoFans;
    private View mPrivilegeAction;
    private View mCouponAction;
    private View mFSendAction;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set before a page request and cleared in both of its callbacks, so further scroll events
     * during a request do not start another.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set when a page returns no items; only DoRefesh clears it again.
     */
    private boolean mNoMoreItems = false;
    /**
     * Incremented on every refresh; LoadMoreFromApi remembers the value at request time and
     * ignores its result if a newer refresh has started since.
     */
    private int mReloadCount = 0;

    public static ManageVipFragment newInstance(String shopID) {
        ManageVipFragment fragment = new ManageVipFragment();
        Bundle args = new Bundle();
        args.putString("ShopID", shopID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "会员管理";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShopID = getArguments().getString("ShopID");
        mList = new ArrayList<Fans>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_manage_vip, container, false);

        BindView(rootView);
        InitView();
        InitListener();
        // Loads the first page each time the view is created.
        DoRefesh();

        return rootView;
    }

    private void BindView(View view) {
        NoFans = view.findViewById(R.id.no_vip);
        mPrivilegeAction = view.findViewById(R.id.action_privilege);
        mCouponAction = view.findViewById(R.id.action_coupon);
        mFSendAction = view.findViewById(R.id.action_fsend);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.vip_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    }

    private void InitView() {
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new VipListAdapter(getContext(), mList);
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Load the next page when nearing the end of the list
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);

                // Fires once the last visible position is within five of the end; for example,
                // with 22 items it fires at position 17 or later. The flag is set before the
                // request so the next scroll event sees it.
                if (lastVisibleItem >= totalItemCount - 5 && !mIsLoadingMore && !mNoMoreItems) {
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

    private void InitListener() {
        mAdapter.setItemClickListener(this);
        mPrivilegeAction.setOnClickListener(this);
        mCouponAction.setOnClickListener(this);
        mFSendAction.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_privilege) {
            // Unlike the coupon and fsend actions, this intent carries no ShopID extra.
            Intent intent = new Intent("io.almezo.manage.privilege");
            startIntent(intent);
        }

        if (v.getId() == R.id.action_coupon) {
            Intent intent = new Intent("io.almezo.manage.coupon");
            intent.putExtra("ShopID", ShopID);
            startIntent(intent);
        }

        if (v.getId() == R.id.action_fsend) {
            Intent intent = new Intent("io.almezo.manage.fsend");
            intent.putExtra("ShopID", ShopID);
            startIntent(intent);
        }
    }

    private void DoRefesh() {
        // Reopens paging after an earlier empty page and marks any page request still in flight as
        // stale through mReloadCount.
        mNoMoreItems = false;
        mReloadCount++;
        mSwipeRefreshLayout.setRefreshing(true);

        // Requests with 0 as the second argument, where LoadMoreFromApi passes the current list
        // size.
        AlmezoVolleyClient.with(this).getShopFans(ShopID, 0, 22,
                new AlmezoApiHandler<FansList>() {
                    @Override
                    public void onSuccess(int statusCode, FansList response) {
                        // The list is cleared before the empty check, so an empty response also
                        // empties the adapter and then shows the no-fans view.
                        mList.clear();

                        if (response.items.size() != 0) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            NoFans.setVisibility(View.GONE);
                            mList.addAll(response.items);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                            mAdapter.notifyDataSetChanged();
                            NoFans.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        showNetworkToast();
                    }
                });
    }

    private void LoadMoreFromApi() {
        final int reloadCount = mReloadCount;
        AlmezoVolleyClient.with(this).getShopFans(ShopID, mList.size(), 0,
                new AlmezoApiHandler<FansList>() {
                    @Override
                    public void onSuccess(int statusCode, FansList response) {
                        // Cleared before the staleness check, so even a discarded stale page frees
                        // the loader for the next scroll.
                        mIsLoadingMore = false;
                        // A page requested before the latest refresh belongs to the old list.
                        if (reloadCount != mReloadCount) {
                            return;
                        }
                        int currentCount = mList.size();

                        // An empty page marks the end; scrolling requests nothing more until the
                        // next refresh.
                        if (response.items.size() == 0) {
                            mNoMoreItems = true;
                        } else {
                            // Each item is announced at its new index; for example, with 22
                            // already loaded, three new items are inserted at 22, 23 and 24.
                            for(int i = 0; i < response.items.size(); i++) {
                                Fans fans = response.items.get(i);
                                mList.add(fans);
                                mAdapter.notifyItemInserted(currentCount + i);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        mIsLoadingMore = false;
                        showNetworkToast();
                    }
                });
    }

    @Override
    public void onItemClick(final View view, final int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (view.getId() == R.id.layout_vip) {
            User user = mAdapter.getUser(position);
            // The expense screen receives the shop, the tapped fan's username and IsUser set to
            // false.
            Intent intent = new Intent("io.almezo.manage.expense");
            intent.putExtra("ShopID", ShopID);
            intent.putExtra("UserName", user.username);
            intent.putExtra("IsUser", false);
            startIntent(intent);
        }
    }

}
