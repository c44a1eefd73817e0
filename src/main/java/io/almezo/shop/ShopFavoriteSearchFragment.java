/*
 * Shows a searchable, paged list of shops where each shop can be favorited, unfavorited or opened.
 * The first search term comes from the fragment arguments and later ones from the search box.
 * DoSearch fetches the page at offset 0 and replaces the list. Scrolling to the last row calls
 * LoadMoreFromApi, which appends the page starting at the current list size. mIsLoadingMore,
 * mNoMoreItems and mSearchGeneration are shared by the scroll listener and the request callbacks:
 * the first two limit the scroll listener to one page load at a time, and the generation drops
 * pages that belong to an older search.
 */
package io.almezo.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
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
import io.almezo.data.DataStore;
import io.almezo.models.Shop;
import io.almezo.models.ShopList;
import io.almezo.models.ShopPreference;
import io.almezo.shop.shared.SearchListAdapter;

import java.util.ArrayList;

public class ShopFavoriteSearchFragment extends BaseFragment {

    public static final String TAG = "FavSearchFragment";

    private String mSearchTerm;
    private RecyclerView mSearchRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SearchListAdapter mSearchAdapter;

    /**
     * Backing list for mSearchAdapter. It is cleared and refilled in place and never reassigned,
     * and its size is the offset used for the next page.
     */
    private ArrayList<Shop> mSearchList;
    private LinearLayoutManager mLayoutManager;
    /**
     * Set by the scroll listener before LoadMoreFromApi runs. It is cleared when that request ends
     * or when a new search succeeds, and while it is true further scrolling starts no other page
     * load.
     */
    private boolean mIsLoadingMore = false;

    /**
     * Set once a page comes back empty, which stops further page loads until the next successful
     * DoSearch resets it.
     */
    private boolean mNoMoreItems = false;

    /**
     * Incremented on each successful DoSearch. LoadMoreFromApi captures it when a request starts
     * and ignores the response if the value has changed, so a page from an earlier search is never
     * appended to newer results.
     */
    private int mSearchGeneration = 0;

    private SearchView searchView;

    private View mLoadingView;

    /**
     * The query is stored under the "Query" argument key, which onCreateView reads back as the
     * first search term.
     */
    public static ShopFavoriteSearchFragment newInstance(String query) {

        ShopFavoriteSearchFragment fragment = new ShopFavoriteSearchFragment();

        Bundle args = new Bundle();
        args.putString("Query", query);
        fragment.setArguments(args);

        return fragment;
    }

    public ShopFavoriteSearchFragment() {

    }

    @Override
    public String getTitle() {
        return "搜索结果";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_fav_search, container, false);

        mSearchTerm = getArguments().getString("Query");

        mLoadingView = rootView.findViewById(R.id.loading);

        mSearchList = new ArrayList<>();
        mSearchAdapter = new SearchListAdapter(mSearchList, getActivity());
        mSearchAdapter.SetItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Both favorite icons go through the same toggle. The branch taken depends on
                // whether the local DataStore holds a preference for this user and shop, not on
                // which icon was tapped.
                if(view.getId() == R.id.is_fav || view.getId() == R.id.un_fav) {
                    final Shop shop = mSearchAdapter.getShop(position);
                    ShopPreference pref = DataStore.from(getActivity()).GetShopPreference(AppState.Username, shop.apiId);

                    if (pref != null) {

                        // Without a login no request is sent; the host is asked to show its login
                        // dialog instead.
                        if(AppState.IsLoggedIn) {
                            AlmezoVolleyClient.with(ShopFavoriteSearchFragment.this).cancelFavShop(shop.apiId, new AlmezoApiHandler<ShopPreference>() {
                                @Override
                                public void onSuccess(int statusCode, ShopPreference response) {
                                    if(getContext() != null) {
                                        Toast.makeText(getContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
                                    }
                                    // The local preference is deleted along with the flag, so the
                                    // next tap on this shop finds no preference and takes the
                                    // favorite branch.
                                    shop.isFav = false;
                                    DataStore.from(getActivity()).DeleteShopPreference(AppState.Username, shop.apiId);
                                    mSearchAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(int statusCode, String response) {
                                    if(getContext() != null) {
                                        Toast.makeText(getContext(), "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            mListener.onFragmentInteraction("LoginDialog", null);
                        }

                    } else {

                        if(AppState.IsLoggedIn) {
                            AlmezoVolleyClient.with(ShopFavoriteSearchFragment.this).favShop(shop.apiId, new AlmezoApiHandler<ShopPreference>() {
                                @Override
                                public void onSuccess(int statusCode, ShopPreference response) {
                                    if(getContext() != null) {
                                        Toast.makeText(getContext(), "收藏成功！", Toast.LENGTH_SHORT).show();
                                    }
                                    shop.isFav = true;
                                    // The returned preference is stored, so the next tap on this
                                    // shop finds it and takes the cancel branch.
                                    DataStore.from(getActivity()).StoreShopPreference(response);
                                    mSearchAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(int statusCode, String response) {
                                    if(getContext() != null) {
                                        Toast.makeText(getContext(), "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            mListener.onFragmentInteraction("LoginDialog", null);
                        }
                    }
                }

                // Tapping the row itself hands the shop's apiId to the host under "ShopID" to open
                // the detail screen.
                if (view.getId() == R.id.shop_item) {
                    Intent intent = new Intent();
                    intent.putExtra("ShopID", mSearchAdapter.getShop(position).apiId);
                    mListener.onFragmentInteraction("ShopDetail", intent);
                }
            }
        });

        mSearchRecyclerView = (RecyclerView) rootView. findViewById(R.id.shop_list);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mSearchRecyclerView.setHasFixedSize(true);
        mSearchRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL));

        mSearchRecyclerView.setAdapter(mSearchAdapter);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mSearchRecyclerView.setLayoutManager(mLayoutManager);
        mSearchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // findLastVisibleItemPosition returns -1 when no row is shown, so with an empty
                // list the check -1 >= -1 also requests a page.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                Log.v(ShopFavoriteSearchFragment.TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);

                // Fires only once the last row is visible; for example, with 20 items it fires
                // when position 19 appears. The flag is set before the request so that scroll
                // events arriving in the meantime send no duplicates.
                if (lastVisibleItem >= totalItemCount-1) {
                    if(!mIsLoadingMore && !mNoMoreItems) {
                        mIsLoadingMore = true;
                        LoadMoreFromApi();
                    }
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns the current search term from offset 0.
                DoSearch();
            }
        });

        searchView = (SearchView)rootView.findViewById(R.id.search);
        searchView.clearFocus();
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("搜索 店铺名/阡陌商号/关键字");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.i(TAG, "QuerySubmit: " + s + "[]");
                // The submitted text also becomes the term used by later refreshes and page loads.
                mSearchTerm = s;
                DoSearch();
                searchView.clearFocus();
                // Returning false leaves the submit event to the SearchView's default handling as
                // well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.i(TAG, "QueryChange: " + s + "[]");
                return false;
            }
        });

        // The first search runs as soon as the view is built, using the term from the arguments.
        DoSearch();

        return rootView;
    }

    /**
     * Starts a fresh search from offset 0. Only the success path resets paging state, so after a
     * failure the old list and flags stay as they were.
     */
    private void DoSearch() {

        // The spinner is cleared in both callbacks, along with the loading placeholder.
        mSwipeRefreshLayout.setRefreshing(true);

        AlmezoVolleyClient.with(ShopFavoriteSearchFragment.this).searchShop(mSearchTerm, 0, new AlmezoApiHandler<ShopList>() {
            @Override
            public void onSuccess(int statusCode, ShopList response) {
                // Clearing the list, resetting both flags and bumping the generation together
                // start a new paging session. Any page request still running for the previous list
                // is then ignored when it returns.
                mSearchList.clear();
                mNoMoreItems = false;
                mIsLoadingMore = false;
                mSearchGeneration++;
                for (int i = 0; i < response.items.size(); i++) {
                    Shop shop = response.items.get(i);
                    DataStore.from(getActivity()).StoreShop(shop);
                    mSearchList.add(shop);
                }
                mSearchAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);

                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                Log.e(TAG, "GetSearchTask Failed");
                mSwipeRefreshLayout.setRefreshing(false);
                mLoadingView.setVisibility(View.GONE);
                if(getContext() != null) {
                    Toast.makeText(getContext(), "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Appends the next page, asking the server for items starting at the current list size. For
     * example, with 20 shops shown the request uses offset 20.
     */
    private void LoadMoreFromApi() {

        final int generation = mSearchGeneration;
        AlmezoVolleyClient.with(ShopFavoriteSearchFragment.this).searchShop(mSearchTerm, mSearchList.size(), new AlmezoApiHandler<ShopList>() {
            @Override
            public void onSuccess(int statusCode, ShopList response) {
                // If a DoSearch succeeded after this request started, the offset belonged to the
                // old list, so the page is discarded; that search has already reset
                // mIsLoadingMore.
                if (generation != mSearchGeneration) return;

                mSwipeRefreshLayout.setRefreshing(false);
                mIsLoadingMore = false;

                // Item i of the page is inserted at position currentCount + i, so with 20 rows
                // shown the new rows land at 20, 21 and so on.
                int currentCount = mSearchList.size();

                // An empty page is the only end-of-results signal here; a short but non-empty page
                // still allows another request.
                if(response.items.size() == 0) {
                    mNoMoreItems = true;
                } else for (int i = 0; i < response.items.size(); i++) {
                    Shop shop = response.items.get(i);
                    DataStore.from(getActivity()).StoreShop(shop);
                    mSearchList.add(shop);
                    mSearchAdapter.notifyItemInserted(i + currentCount);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // The flag is cleared only for the current generation. A stale failure therefore
                // cannot release the guard held by a load started after a newer search.
                if (generation == mSearchGeneration) mIsLoadingMore = false;
                if(getContext() != null) {
                    Toast.makeText(getContext(), "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard whenever the screen is paused.
        KeyboardUtil.hideKeyboard(getActivity());
        super.onPause();
    }
}
