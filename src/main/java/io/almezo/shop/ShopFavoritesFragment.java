/*
 * Lists the logged-in user's member shops in pages and lets the user open a shop or move one to
 * the top. getData is the single loader. A forced call, made on resume or pull-to-refresh, reloads
 * from offset 0 and replaces the list; an unforced call, triggered by scrolling near the end,
 * appends from the current list size. mIsLoadingMore and mNoMoreItems are shared by the scroll
 * listener and getData's callbacks: they keep one request in flight and stop paging once the
 * server's total is reached. The fragment itself is the adapter's click listener.
 */
package io.almezo.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.common.KeyboardUtil;
import io.almezo.models.Shop;
import io.almezo.models.ShopPreference;
import io.almezo.models.ShopPreferenceListNew;
import io.almezo.models.ShopPreferenceNew;
import io.almezo.shop.favorites.ShopFavoritesAdapter;
import io.almezo.shop.shared.FavShopItemTouchListener;

import java.util.ArrayList;

public class ShopFavoritesFragment extends BaseFragment implements ItemClickListener {

    public static final String TAG = "ShopFavoriteFragment";

    /**
     * Created in onCreate together with mAdapter, so both outlive a rebuilt view and are attached
     * again in setupViews.
     */
    private ArrayList<ShopPreferenceNew> mList;
    private ShopFavoritesAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    /**
     * True while any getData request is running, whether forced or not; getData returns early
     * while it is set.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set when the loaded count reaches the server total. It stops scroll-triggered loads until a
     * forced reload clears it.
     */
    private boolean mNoMoreItems = false;

    public ShopFavoritesFragment() {
        // Required empty public constructor
    }

    public static ShopFavoritesFragment newInstance() {
        ShopFavoritesFragment fragment = new ShopFavoritesFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getTitle() {
        return "我的会员店铺";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mList = new ArrayList<>();
        mAdapter = new ShopFavoritesAdapter(getContext(), mList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_shop_favorites, container, false);

        // Bind Views
        bindViews(rootView);
        // Listeners are attached after bindViews because they use the views that bindViews
        // assigns.
        attachListeners();

        return rootView;
    }

    private void bindViews(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.fav_list);
        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        setupViews();
    }

    private void setupViews() {

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void attachListeners() {

        // Setup swipe refresher
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ShopFavoritesFragment.this.getData(true);
            }
        });

        // Clicks from the adapter's rows are handled in onItemClick below.
        mAdapter.setItemClickListener(ShopFavoritesFragment.this);

        mRecyclerView.addOnItemTouchListener(new FavShopItemTouchListener(getActivity(),
                mRecyclerView));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                // Loads the next page once the second-to-last row is visible; for example, with 20
                // rows it fires when position 18 appears. getData sets mIsLoadingMore itself, so
                // later scroll events are ignored until the request finishes.
                if (lastVisibleItem >= totalItemCount - 2) {
                    if(!mIsLoadingMore && !mNoMoreItems) {
                        getData(false);
                    }
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume forces a reload from offset 0, which also clears mNoMoreItems.
        getData(true);
    }

    private void getData(final boolean force) {

        // Nothing is fetched while logged out. A call made while another request is running is
        // dropped, not queued, so a pull-to-refresh during a page load leaves its spinner to be
        // cleared by the running request's callback.
        if(!AppState.IsLoggedIn || mIsLoadingMore) {
            return;
        }

        mIsLoadingMore = true;

        if(force) {
            mNoMoreItems = false;
        }

        AlmezoVolleyClient.with(ShopFavoritesFragment.this)
                .getMyVipShop(force ? 0 : mList.size(), new AlmezoApiHandler<ShopPreferenceListNew>() {
                    @Override
                    public void onSuccess(int statusCode, ShopPreferenceListNew response) {

                        // The list is cleared only when the forced response arrives, so the old
                        // entries stay visible while it loads.
                        if(force) {
                            mList.clear();
                        }

                        mIsLoadingMore = false;
                        mNoMoreItems = false;

                        // Checked before the new items are added. With 20 entries held, a count of
                        // 10 and a total of 30, the check 20 + 10 >= 30 marks the end; after a
                        // forced clear the held size is 0.
                        if(mList.size() + response.count >= response.total) {
                            mNoMoreItems = true;
                        }

                        mList.addAll(response.items);
                        mAdapter.notifyDataSetChanged();

                        mRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        mIsLoadingMore = false;
                        mRefreshLayout.setRefreshing(false);
                        showNetworkToast();
                    }
                });
    }

    @Override
    public void onPause() {
        KeyboardUtil.hideKeyboard(getActivity());
        super.onPause();
    }

    @Override
    public void onItemClick(View view, final int position) {
        // The adapter can report NO_POSITION (-1), which is not a valid index into mList.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        ShopPreferenceNew shopPreferenceNew = mList.get(position);
        final Shop shop = shopPreferenceNew.shopPreference.shop;
        final String prefID = shopPreferenceNew.shopPreference.ApiID;

        Log.i(TAG, "Click: " + view);

        // Both actions need the preference to carry a shop. The row's container opens the detail
        // screen with the shop's apiId.
        if (view.getId() == R.id.click_container && shop != null) {
            final Intent intent = new Intent();
            intent.putExtra("ShopID", shop.apiId);
            mListener.onFragmentInteraction("ShopDetail", intent);
        }

        if (view.getId() == R.id.item_top && shop != null) {
            System.out.println(prefID);
            // The move request is sent with the preference id, not the shop id.
            AlmezoVolleyClient.with(ShopFavoritesFragment.this).moveVipTop(prefID, new AlmezoApiHandler<ShopPreference>() {
                @Override
                public void onSuccess(int statusCode, ShopPreference response) {
                    // The entry is looked up again by its preference id, since the list may have
                    // been reloaded since the click. It is moved to the front locally only after
                    // the server confirms the move.
                    for (int i = 0; i < mList.size(); i++) {
                        if (String.valueOf(mList.get(i).shopPreference.ApiID).equals(String.valueOf(prefID))) {
                            ShopPreferenceNew pref = mList.remove(i);
                            mList.add(0, pref);
                            // Matches the remove-then-insert above. For example, an entry at index
                            // 3 moves to 0, and the entries that were at 0 to 2 shift to 1 to 3.
                            mAdapter.notifyItemMoved(i, 0);
                            break;
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }
}
