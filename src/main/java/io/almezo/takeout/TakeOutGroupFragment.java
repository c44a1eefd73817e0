/*
 * Shows one category's takeout shops in a list that reloads from the start on resume or pull-down
 * and appends the next page as the user scrolls near the end. onCreate builds mList and the
 * adapter once, onCreateView attaches them to the views, and getData serves both a reload from
 * offset 0 and an append from offset mList.size(). mIsLoading allows one request at a time, and
 * mNoMore stops appending after an empty page. Tapping a row starts an intent carrying the shop's
 * apiId.
 */
package io.almezo.takeout;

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
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.models.NewRecommendShop;
import io.almezo.models.NewRecommendShopList;
import io.almezo.models.Shop;

import java.util.ArrayList;

public class TakeOutGroupFragment extends BaseFragment implements ItemClickListener {
    public final static  String TAG = "TakeOutGroupFragment";

    /**
     * The category goes into the arguments under "CategoryName", which onCreate reads back; a
     * fragment made with the bare constructor has no arguments, and getArguments() then returns
     * null.
     */
    public  static  TakeOutGroupFragment newInstance(String CategoryName) {
        TakeOutGroupFragment myFragment = new TakeOutGroupFragment();

        Bundle args = new Bundle();
        args.putString("CategoryName", CategoryName);
        myFragment.setArguments(args);

        return  myFragment;
    }

    @Override
    public  boolean isEmbedded() { return  true; }
    
    private  String mCategoryName;
    private SwipeRefreshLayout mRefreshLayout;
    private  RecyclerView mRecyclerView;
    /**
     * The adapter holds this same instance, so it is only cleared or appended to, never replaced,
     * and each change is followed by notifyDataSetChanged.
     */
    private  ArrayList<NewRecommendShop> mList;
    private  TakeOutGroupAdapter mAdapter;
    private  LinearLayoutManager mLayoutManager;
    /**
     * True from the start of getData until either callback runs; it keeps requests from resume,
     * swipe and scroll from overlapping.
     */
    private boolean mIsLoading;
    /**
     * Set when a page comes back empty, and cleared only by a forced refresh, so scrolling
     * requests nothing more until then.
     */
    private  boolean mNoMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 获取传递过来的分类参数 */
        mCategoryName = getArguments().getString("CategoryName");

        /* 将Adapter与店铺列表绑定 */
        mList = new ArrayList<>();
        mAdapter = new TakeOutGroupAdapter(this,  mList); /* 特意传递Fragment而不是Context */
        mAdapter.setItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_takeout_group, container, false);

        mLayoutManager = new LinearLayoutManager(getActivity());

        mRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                /* 下拉刷新时从头重新拉取数据，否则按当前偏移量追加数据 */
                getData(true);
            }
        });
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.takeout_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                /* 在该回调函数中实现上拉加载数据 */
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                /* 滚动到倒数第二条数据时加载更多 */
                if (lastVisibleItem >= (totalItemCount - 2) && !mIsLoading && !mNoMore) {
                    getData(false);
                }
            }
        });
        return  rootView;
    }

    @Override
    public void onResume() {
        /* 保证每次resume时都刷新数据 */
        super.onResume();
        // Because of the mIsLoading guard in getData, a resume that arrives while a scroll load is
        // pending is dropped rather than queued.
        getData(true);
    }

    /* 拉取外卖店铺列表，forceRefresh时从头加载，否则追加 */
    private void getData(final boolean forceRefresh) {
        // A call made while a request is pending returns without queueing, so a swipe during an
        // append does not restart from 0; the spinner stops when the pending reply arrives.
        if (!mIsLoading) {
            mIsLoading = true;
        } else {
            return;
        }

        // The offset is the number of rows already held: with 20 loaded, an append asks for offset
        // 20, while a forced refresh asks for 0.
        int offset = mList.size();
        if (forceRefresh) {
            offset = 0;
            mNoMore = false;
        }

        AlmezoVolleyClient.with(getActivity())
                .getTakeOutShops(mCategoryName, offset, new AlmezoApiHandler<NewRecommendShopList>() {
            @Override
            public void onSuccess(int statusCode, NewRecommendShopList newRecommendShopList) {
                mIsLoading = false;

                // Old rows are cleared only when the reply arrives, so they stay visible during a
                // reload instead of blanking the list.
                if (forceRefresh) {
                    mList.clear();
                }

                // An empty page marks the end of the data; after a forced refresh this also leaves
                // the list empty.
                if (newRecommendShopList.items.size() == 0) {
                    mNoMore = true;
                } else {
                    mList.addAll(newRecommendShopList.items);
                }

                if (mList.size() == 0) {
                }

                mRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int reponseCode, String response) {
                Log.e(TAG, "Failure: " + response);
                mIsLoading = false;

                // A failed forced refresh empties the list, while a failed append keeps the rows
                // and mNoMore, so a later scroll retries the same offset.
                if( forceRefresh) {
                    mList.clear();
                }

                mRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(View view, int postion) {
        // A click with no known adapter position is ignored; otherwise the position indexes mList
        // and entries without a shop are ignored.
        if (postion == RecyclerView.NO_POSITION) {
            return;
        }
        NewRecommendShop recommendShop = mList.get(postion);
        if (recommendShop.shop != null) {
            Shop shop = recommendShop.shop;
            // The shop's apiId is passed under the extra "ShopID", and the action string is the
            // intent's only target.
            Intent intent = new Intent("io.almezo.takeout.chat");
            intent.putExtra("ShopID", shop.apiId);
            startIntent(intent);
        }
    }
}
