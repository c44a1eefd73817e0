/*
 * Shows a discovery screen with a four-column grid of scenes and a list of recommended shops, both
 * inside one NestedScrollView, with data fetched through AlmezoVolleyClient. onResume calls
 * getData(false), which loads the scenes and then the next page of shops at an offset equal to the
 * shops already held. Swipe-to-refresh calls getData(true), which restarts paging at offset 0 and
 * replaces the shop list. Scrolling near the bottom requests another page. mIsLoadingMore stops
 * overlapping page requests, and mNoMoreItems stops paging once the server total is reached.
 * Clicks from either list are told apart by view id and become Intents passed to startIntent.
 */
package io.almezo.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import io.almezo.common.KeyboardUtil;
import io.almezo.models.NewRecommendShop;
import io.almezo.models.NewRecommendShopList;
import io.almezo.models.Scene;
import io.almezo.models.SceneList;
import io.almezo.models.Shop;

import java.util.ArrayList;

public class DiscoverFragment extends BaseFragment implements
        View.OnClickListener, ItemClickListener {

    public static final String TAG = "DiscoverFragment";
    public static final String NAMESPACE = "io.almezo.discover";
    public static final String ACTION_SCAN = "io.almezo.discover.scan";
    public static final String ACTION_NEARBY = "io.almezo.discover.nearby";
    public static final String ACTION_SCENE = "io.almezo.discover.scene";
    public static final String ACTION_DETAIL = "io.almezo.discover.detail";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mSceneList;
    private RecyclerView mRecommendList;
    private DiscoverSceneAdapter mSceneAdapter;
    private DiscoverRecommendAdapter mRecommendAdapter;

    /**
     * The recommend adapter keeps a reference to this same list object, so it is changed in place
     * (clear/addAll) and never reassigned; each change is followed by notifyDataSetChanged.
     */
    private ArrayList<NewRecommendShop> mRecommendShops = new ArrayList<>();
    private ArrayList<Scene> mScenes = new ArrayList<>();


    private NestedScrollView mScrollView;
    /**
     * Set while a shop-page request is in flight and cleared in both of its callbacks.
     * mNoMoreItems is set once the loaded count reaches the server total.
     */
    private boolean mIsLoadingMore = false;
    private boolean mNoMoreItems = false;
    private boolean hasGotCategory = false;

    public static DiscoverFragment newInstance() {
        DiscoverFragment fragment = new DiscoverFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;

    }

    public DiscoverFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters are created here, before onCreateView, because attachListeners registers
        // click listeners on them and setupViews attaches them to the lists.
        mSceneAdapter = new DiscoverSceneAdapter(getContext(), mScenes);
        mRecommendAdapter = new DiscoverRecommendAdapter(getContext(), mRecommendShops);
    }

    @Override
    public String getTitle() {
        return "发现";
    }

    @Override
    public boolean shouldShowTabBar() {
        return true;
    }

    @Override
    public boolean shouldShowToolbar() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: bindViews must find the views before attachListeners and setupViews use
        // them.
        View rootView = inflater.inflate(R.layout.fragment_discover, container, false);
        bindViews(rootView);
        attachListeners();
        setupViews();
        return rootView;
    }

    private void bindViews(View rootView) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSceneList = (RecyclerView) rootView.findViewById(R.id.list1);
        mRecommendList = (RecyclerView) rootView.findViewById(R.id.list2);
        mScrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);
    }

    private void attachListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });

        // Load the next page when the scroll view is close to its bottom
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // diff is the distance from the bottom of the visible area to the bottom of the
                // last child. Example: child bottom 3000, view height 1800, scrollY 1050 gives
                // diff 150, which is under 200, so a page is requested unless one is loading or
                // none remain.
                View view = v.getChildAt(v.getChildCount() - 1);
                int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));
                v.computeVerticalScrollRange();
                if (diff < 200) {
                    if (!mIsLoadingMore && !mNoMoreItems) {
                        getNewRecommendShops(false);
                    }
                }
            }
        });

        mRecommendAdapter.setItemClickListener(this);
        mSceneAdapter.setItemClickListener(this);
    }

    private void setupViews() {
        mSceneList.setAdapter(mSceneAdapter);
        // Nested scrolling is turned off on both lists so they scroll with the outer
        // NestedScrollView, whose scroll listener drives paging.
        mSceneList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mSceneList.setHasFixedSize(true);
        mSceneList.setNestedScrollingEnabled(false);

        mRecommendList.setAdapter(mRecommendAdapter);
        mRecommendList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecommendList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecommendList.setHasFixedSize(true);
        mRecommendList.setNestedScrollingEnabled(false);

    }

    /**
     * force true resets mNoMoreItems and requests offset 0; force false requests the next page at
     * offset equal to the shops already loaded. A call made while a request is in flight is
     * dropped entirely, even a forced refresh.
     */
    public void getNewRecommendShops(final boolean force) {
        int offset = 0;
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;
            if (force) {
                mNoMoreItems = false;
            }
            if (!force) {
                offset = mRecommendShops.size();
            }

            // AppState holds an empty string when there is no location, and a fixed latitude and
            // longitude are sent instead.
            final String lat = AppState.Lat.equals("") ? "30.3" : AppState.Lat;
            final String lng = AppState.Lng.equals("") ? "120.1" : AppState.Lng;


            AlmezoVolleyClient.with(getContext()).getNewRecommendShop(lat, lng, offset,
                    new AlmezoApiHandler<NewRecommendShopList>() {
                        @Override
                        public void onSuccess(int statusCode, NewRecommendShopList response) {
                            // Both callbacks clear the loading flag and stop the refresh spinner,
                            // so a later scroll or refresh can issue a new request.
                            mIsLoadingMore = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                            // An empty page leaves the list and mNoMoreItems as they were.
                            if (response.items.size() > 0) {
                                if (force) {
                                    mRecommendShops.clear();
                                }
                                mNoMoreItems = false;
                                // Checked before the items are added, using the page's count.
                                // Example: 20 loaded plus count 10 reaches total 30, so paging
                                // stops. On a forced load the size is 0 after clear, so count
                                // alone is compared with total.
                                if ((mRecommendShops.size() + response.count) >= response.total) {
                                    mNoMoreItems = true;
                                }

                                mRecommendShops.addAll(response.items);
                                mRecommendAdapter.notifyDataSetChanged();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            mIsLoadingMore = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
        }
    }

    private void getData(boolean force) {

        // Scenes are replaced only when the response is non-empty, and only then does this
        // callback stop the spinner; failures are ignored.
        AlmezoVolleyClient.with(getContext()).getScenes(new AlmezoApiHandler<SceneList>() {
            @Override
            public void onSuccess(int statusCode, SceneList response) {
                if (response.items.size() > 0) {
                    mScenes.clear();
                    mScenes.addAll(response.items);
                    mSceneAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
        // Runs alongside the scene request without waiting for it; whichever callback finishes
        // clears the spinner.
        getNewRecommendShops(force);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the scenes and, because force is false, fetches one more shop page
        // at an offset equal to the current list size.
        getData(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(View view, int position) {
        // NO_POSITION is reported when the clicked holder is no longer bound to an item.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Both adapters share this listener, so the view id decides whether position indexes
        // mRecommendShops or mScenes.
        if (view.getId() == R.id.new_recommend_item) {
            Shop shop = mRecommendShops.get(position).shop;
            Intent intent = new Intent(ACTION_DETAIL);
            intent.putExtra("ShopID", shop.apiId);
            startIntent(intent);
        }
        if (view.getId() == R.id.scene_item) {
            Scene scene = mScenes.get(position);
            Intent intent = new Intent(ACTION_SCENE);
            intent.putExtra("SceneID", scene.apiId);
            intent.putExtra("SceneName", scene.name);
            startIntent(intent);

        }
    }
}
