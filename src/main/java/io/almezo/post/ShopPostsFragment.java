/*
 * Shows the posts of one shop in a list that refreshes on a pull-down and loads more pages as the
 * user scrolls. onCreate looks up the shop by the id argument and builds the adapter and
 * PostClickListener over one shared mList, and onResume starts the first Refresh while that list
 * is empty. Refresh fetches from offset 0 and replaces the list, while LoadMoreFromApi fetches
 * from the current list size and appends. mIsLoadingMore, mNoMoreItems and mReloadCount decide
 * when the scroll listener may ask for a page and which responses still count. Delete taps are
 * handled here; every other item tap goes to PostClickListener.
 */
package io.almezo.post;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;
import io.almezo.models.Post;
import io.almezo.models.PostList;
import io.almezo.models.Shop;
import io.almezo.post.shared.PostClickListener;
import io.almezo.post.shop.PostShopAdapter;

import java.util.ArrayList;

public class ShopPostsFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {
    public static final String TAG = "ShopPostsFragment";
    /**
     * newInstance stores the shop id under this key, and onCreate reads it back to find the shop
     * in DataStore.
     */
    public static final String ARG_SHOP_ID = "shopId";
    public static final String ARG_SHOP_NAME = "shopName";
    private Shop mShop;
    private PostShopAdapter mAdapter;
    /**
     * Set before any request starts and cleared when it finishes, so the scroll listener does not
     * start another page while a load is outstanding.
     */
    private boolean mIsLoadingMore;
    /**
     * Set by an empty page and cleared by a successful Refresh; while true, scrolling asks for
     * nothing.
     */
    private boolean mNoMoreItems;
    /**
     * Bumped by each Refresh. LoadMoreFromApi captures it, so a page that was requested before a
     * newer refresh is dropped when it arrives.
     */
    private int mReloadCount;
    /**
     * The adapter and PostClickListener get this same instance, so it must be changed in place
     * (clear, add, remove) and never reassigned, or they would keep showing the old list.
     */
    private ArrayList<Post> mList;
    private PostClickListener mPostListener;

    private View rootView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mBackButton;
    private TextView mShopTitle;

    public static ShopPostsFragment newInstance(String shopID) {
        ShopPostsFragment fragment = new ShopPostsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOP_ID, shopID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "店铺动态";
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String shopID = getArguments().getString(ARG_SHOP_ID);
        // mShop supplies the request id, the title text, and the shop object attached to every
        // loaded post.
        mShop = DataStore.from(getActivity()).GetShop(shopID);

        mList = new ArrayList<>();
        mAdapter = new PostShopAdapter(mShop, mList, getActivity(), this);

        mPostListener = new PostClickListener(this, mList, 1, mListener);

        // Adapter item clicks come back to onItemClick below.
        mAdapter.setItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_post_shop, container, false);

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

        mBackButton = rootView.findViewById(R.id.back_btn);

        mShopTitle = (TextView) rootView.findViewById(R.id.shop_title);
        mShopTitle.setText(mShop.name);

        attachListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty list triggers a load, so coming back to this fragment keeps the pages
        // already loaded instead of fetching them again.
        if (mList.size() == 0) {
            Refresh();
        }
    }

    private void attachListeners() {
        mBackButton.setOnClickListener(this);
        // RecyclerView also calls onScrolled after a layout pass, so a short first page can start
        // the next page without the user scrolling.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Loads the next page once the last visible row is within two of the end; with 20
                // rows, seeing position 18 (limit 20 - 2) starts it.
                if (lastVisibleItem >= totalItemCount - 2) {
                    if (!mIsLoadingMore && !mNoMoreItems) {
                        mIsLoadingMore = true;
                        LoadMoreFromApi();
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void Refresh() {
        // Offset 0 fetches the first page. The list is cleared only inside onSuccess, so a failed
        // refresh leaves the old posts on screen. It counts as loading, so the next layout's scroll
        // does not load a page beside it.
        mIsLoadingMore = true;
        mReloadCount++;
        AlmezoVolleyClient.with(this).getShopPosts(mShop.apiId, 0, new AlmezoApiHandler<PostList>() {
            @Override
            public void onSuccess(int statusCode, PostList response) {
                mIsLoadingMore = false;
                // A fresh first page opens paging again after an earlier empty page closed it.
                mNoMoreItems = false;
                mList.clear();
                for (int i = 0; i < response.items.size(); i++) {
                    Post model = response.items.get(i);
                    // Each post gets this fragment's shop attached, with the owner that the
                    // server's post carries, so code that reads post.shop sees the shop being shown.
                    mShop.owner = model.shop.owner;
                    model.shop = mShop;
                    mList.add(model);
                }
                // Stops the pull-down spinner, whether the refresh started from a swipe or from
                // onResume.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                mIsLoadingMore = false;
                mSwipeRefreshLayout.setRefreshing(false);
                if (getContext() != null) {
                    Toast.makeText(getContext(), "网络问题，请稍候重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void LoadMoreFromApi() {
        // The value at request time, checked against the live counter when the response arrives.
        final int reloadCount = mReloadCount;
        // The offset is the number of posts already held; with 10 posts loaded, this requests the
        // page starting at 10.
        AlmezoVolleyClient.with(this).getShopPosts(mShop.apiId, mList.size(), new AlmezoApiHandler<PostList>() {
            @Override
            public void onSuccess(int statusCode, PostList response) {
                // A page requested before the latest refresh belongs to the old list.
                if (reloadCount != mReloadCount) {
                    return;
                }
                mIsLoadingMore = false;

                if (response.items.size() == 0) {
                    // An empty page marks the end. From then on the scroll listener stops asking
                    // for more until the next refresh.
                    mNoMoreItems = true;
                } else {
                    for (int i = 0; i < response.items.size(); i++) {
                        Post model = response.items.get(i);
                        mShop.owner = model.shop.owner;
                        model.shop = mShop;
                        mList.add(model);
                    }
                }
                // Also clears a spinner left from a refresh that was superseded.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // A stale failure leaves the flag alone, because the newer refresh now owns it;
                // the toast still shows.
                if (reloadCount == mReloadCount) {
                    mIsLoadingMore = false;
                }
                if (getContext() != null) {
                    Toast.makeText(getContext(), "网络问题，请稍候重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            // Back leaves this screen through TransitionHelper's pop.
            TransitionHelper.with(this).pop();
        }
    }

    @Override
    public void onItemClick(View view, final int position) {
        // 数组的角标为 0，因为有 Header 的存在，所以要 -1
        final Post post = mList.get(position - 1);

        if (view.getId() == R.id.post_delete) {
            AlmezoVolleyClient.with(this).deletePost(post, new AlmezoApiHandler<Post>() {
                @Override
                public void onSuccess(int statusCode, Post response) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "动态删除成功！", Toast.LENGTH_SHORT).show();
                    }
                    // The post is looked up again by id, since the list may have been reloaded or
                    // shortened. Adapter rows include the header, so the adapter is notified with i + 1.
                    for (int i = 0; i < mList.size(); i++) {
                        if (String.valueOf(mList.get(i).apiID).equals(String.valueOf(post.apiID))) {
                            mList.remove(i);
                            mAdapter.notifyItemRemoved(i + 1);
                            break;
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    showNetworkToast();
                }
            });
        } else {
            // Other taps pass the raw adapter position, not the header-adjusted index used above.
            mPostListener.onItemClick(view, position);
        }
    }
}
