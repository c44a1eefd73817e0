/*
 * Shows one shop's posts, fetched from shop/{apiId}/posts, in a swipe-to-refresh list that pages
 * in more posts near the end and reports a toolbar alpha from how far the list has scrolled. The
 * shop is looked up in DataStore by the id stored in the arguments, and every fetched post gets
 * that Shop object attached. onCreate creates the one list shared with the adapter and click
 * listener: Refresh replaces its contents, and LoadMoreFromApi appends pages offset by the current
 * size. mReloadCount tags each page request so that a page started before the latest refresh is
 * dropped. onResume reports the shop name to the host and fetches only while the list is empty.
 */
package io.almezo.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.FragmentListener;
import io.almezo.common.async.GetJsonTask;
import io.almezo.data.DataStore;
import io.almezo.models.Post;
import io.almezo.models.PostList;
import io.almezo.models.Shop;
import io.almezo.post.shared.PostClickListener;
import io.almezo.post.shop.PostShopAdapter;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PostShopFragment#newInstance(String)} factory method to
 * create an instance of this fragment.
 */
public class PostShopFragment extends Fragment {

    public static final String TAG = "PostShopFragment";

    public static final String ARG_SHOP_ID = "shopId";
    /**
     * Key for the bundle sent to the host in onResume; it is not stored in the fragment arguments.
     */
    public static final String ARG_SHOP_NAME = "shopName";
    private Shop mShop;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private PostShopAdapter mAdapter;
    private ArrayList<Post> mList;
    private View rootView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PostClickListener mPostListener;
    /**
     * Running sum of every vertical scroll delta, from which the toolbar alpha is derived.
     */
    private int overallScroll = 0;

    private FragmentListener mListener;
    private boolean mIsLoadingMore;
    private boolean mNoMoreItems;
    /**
     * Bumped each time Refresh starts a request; page requests compare their captured value with
     * it.
     */
    private int mReloadCount;

    /**
     * Both factories store only the shop id; this one takes it from shop.apiId.
     */
    public static PostShopFragment newInstance(Shop shop) {
        PostShopFragment fragment = new PostShopFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOP_ID, shop.apiId);
        fragment.setArguments(args);
        return fragment;
    }

    public static PostShopFragment newInstance(String shopID) {
        PostShopFragment fragment = new PostShopFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOP_ID, shopID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs arguments set by a newInstance factory; a fragment built without them has null
        // arguments here.
        String shopID = getArguments().getString(ARG_SHOP_ID);
        mShop = DataStore.from(getActivity()).GetShop(shopID);

        mList = new ArrayList<>();
        mAdapter = new PostShopAdapter(mShop, mList, getActivity(), this);
        mPostListener = new PostClickListener(this, mList, 1, mListener);
        mAdapter.setItemClickListener(mPostListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_post_shop, container, false);
        // Called here rather than in a constructor, so it takes effect once the view is created.
        setHasOptionsMenu(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.post);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);

        attachEventListeners();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (FragmentListener) activity;
            mListener.onFragmentAttached("PostShopFragment");
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement FragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs on both hiding and showing; each change re-reports the shop name and starts a
        // Refresh if the list is empty.
        Log.v(TAG, "onHiddenChanged: " + hidden);
        super.onHiddenChanged(hidden);
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_SHOP_NAME, mShop.name);
            mListener.onFragmentResumed("PostShopFragment", bundle);
        }

        // Only an empty list triggers a fetch, so coming back to the fragment keeps the posts
        // already loaded.
        if (mList.size() == 0) {
            Refresh();
        }
    }

    private void attachEventListeners() {
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                overallScroll = overallScroll + dy;
                // Alpha is half the scrolled distance, capped at 200: after 150 px down it is 75,
                // and after 500 px it stays at 200.
                int alpha = overallScroll / 2;
                if (alpha > 200) alpha = 200;
                if (mListener != null) {
                    Intent intent = new Intent();
                    intent.putExtra("Alpha", alpha);
                    // Sent on every scroll event while a listener is attached, not only when the
                    // value changes.
                    mListener.onFragmentInteraction("ToolbarAlpha", intent);
                }

                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                // Same near-end rule as the follow list: the last two positions, or an empty list,
                // start a page request when none is pending and the end has not been reached.
                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
                    mIsLoadingMore = true;
                    LoadMoreFromApi();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void Refresh() {
        mReloadCount++;
        GetJsonTask<PostList> task = new GetJsonTask<>(PostList.class);
        task.setAsyncTaskListener(new AsyncTaskListener<PostList>() {
            @Override
            public void onPostExecute(PostList result) {
                if (result == null) {
                    Log.e(TAG, "Get Json Failed");
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // The list is cleared and paging is re-enabled only once a result has arrived, so
                // a failed refresh leaves everything as it was.
                mList.clear();
                mNoMoreItems = false;
                for (int i = 0; i < result.items.size(); i++) {
                    Post model = result.items.get(i);
                    // The request expands only assets, so each post gets the fragment's Shop
                    // attached here for the adapter.
                    model.shop = mShop;
                    mList.add(model);
                }
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }
        });
        task.execute(new String[]{AppState.BASE_URL + "shop/" + mShop.apiId + "/posts?expand=assets&select=*,assets.*"});
    }

    public void LoadMoreFromApi() {
        // Captured when the request starts; Refresh bumps mReloadCount when it begins, so pages
        // requested before that arrive with an older value.
        final int reloadCount = mReloadCount;
        GetJsonTask<PostList> task = new GetJsonTask<PostList>(PostList.class);
        task.setAsyncTaskListener(new AsyncTaskListener<PostList>() {
            @Override
            public void onPostExecute(PostList result) {
                if (result == null) {
                    Log.e(TAG, "Get Json Failed");
                    mIsLoadingMore = false;
                    return;
                }

                // Cleared before the staleness check, so a discarded page still lets scrolling
                // start the next request.
                mIsLoadingMore = false;
                // A page requested before the latest refresh belongs to the old list.
                if (reloadCount != mReloadCount) {
                    return;
                }

                // An empty page marks the end, and paging stops until the next successful Refresh.
                if (result.items.size() == 0){
                    mNoMoreItems = true;
                } else {
                    for (int i = 0; i < result.items.size(); i++) {
                        Post model = result.items.get(i);
                        model.shop = mShop;
                        mList.add(model);
                    }
                }
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }
        });

        // The offset is the current list size: with 15 posts held, offset=15 asks for the posts
        // after them.
        task.execute(new String[]{AppState.BASE_URL + "shop/" + mShop.apiId + "/posts?expand=assets&select=*,assets.*&offset=" + mList.size()});
    }
}
