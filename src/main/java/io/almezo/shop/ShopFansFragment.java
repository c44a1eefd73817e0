/*
 * Shows a shop's fans in a paged list with pull-to-refresh. Creating the view starts a refresh
 * that replaces the list with the first page, and scrolling near the end requests the next page
 * and appends it. mIsLoadingMore allows only one paging request at a time. mNoMoreItems stops
 * paging once an empty page arrives, until the next refresh. mList is shared with the adapter, so
 * each change is followed by a notify call.
 */
package io.almezo.shop;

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
import io.almezo.models.Fans;
import io.almezo.models.FansList;
import io.almezo.shop.fans.FansListAdapter;

import java.util.ArrayList;

public class ShopFansFragment extends BaseFragment {
    public static final String TAG = "ShopFansFragment";
    private static final String ARG_SHOP_ID = "shop_id";
    private RecyclerView mRecyclerView;
    private FansListAdapter mAdapter;
    private ArrayList<Fans> mList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    /**
     * newInstance sets this both directly and through the arguments; onCreate rereads it from the
     * arguments, so it survives the fragment being recreated with the empty constructor.
     */
    private String ShopID;
    private boolean mIsLoadingMore = false;
    private boolean mNoMoreItems = false;
    private View NoFans;

    @Override
    public String getTitle() {
        return "粉丝列表";
    }


    public ShopFansFragment() {
    }

    public static ShopFansFragment newInstance(String shopID) {
        ShopFansFragment fragment = new ShopFansFragment();
        fragment.ShopID = shopID;
        Bundle args = new Bundle();
        args.putString(ARG_SHOP_ID, shopID);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ShopID = getArguments().getString(ARG_SHOP_ID);
        }
        mList = new ArrayList<Fans>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG,"onCreateView");
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_shop_fans, container, false);

        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.fans_list);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new FansListAdapter(getContext(), mList);
        mRecyclerView.setAdapter(mAdapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);

                // Load the next page when close to the end of the list
                if (lastVisibleItem >= totalItemCount - 2) {
                    if (!mIsLoadingMore && !mNoMoreItems) {
                        // The flag is set before the request, so further scroll events while it is
                        // in flight do not start a second one.
                        mIsLoadingMore = true;
                        LoadMoreFromApi();
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DoRefesh();
            }
        });

        NoFans = (View)rootView.findViewById(R.id.no_fans);
        // This runs on every view creation, so returning to the fragment reloads the first page.
        DoRefesh();

        return rootView;
    }

    private void DoRefesh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // A refresh re-enables paging that an earlier empty page had stopped.
        mNoMoreItems = false;
        AlmezoVolleyClient.with(this).getShopFans(ShopID, 0, 0, new AlmezoApiHandler<FansList>() {

            @Override
            public void onSuccess(int statusCode, FansList response) {
                // The list is cleared before the emptiness check, so an empty first page empties
                // the list and shows the no-fans view instead.
                mList.clear();

                if(response.items.size()!=0){
                    mSwipeRefreshLayout.setRefreshing(false);
                    NoFans.setVisibility(View.GONE);
                    mList.addAll(response.items);
                    mAdapter.notifyDataSetChanged();
                }else{
                    mSwipeRefreshLayout.setRefreshing(false);
                    mAdapter.notifyDataSetChanged();
                    NoFans.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // On failure the old rows stay in place.
                mSwipeRefreshLayout.setRefreshing(false);
                showNetworkToast();
            }
        });
    }

    private void LoadMoreFromApi() {

        // The second argument is 0 on refresh and the current row count here, so the request
        // starts after the rows already held.
        AlmezoVolleyClient.with(this).getShopFans(ShopID, mList.size(), 0, new AlmezoApiHandler<FansList>() {
            @Override
            public void onSuccess(int statusCode, FansList response) {
                mIsLoadingMore = false;
                int currentCount = mList.size();

                if (response.items.size()==0) {
                    mNoMoreItems = true;
                } else {
                    for(int i=0; i<response.items.size(); i++) {
                        Fans fans = response.items.get(i);
                        mList.add(fans);
                        // Each row is announced at its own index: with 20 rows held and 3
                        // returned, positions 20, 21 and 22 are inserted.
                        mAdapter.notifyItemInserted(i + currentCount);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // Clearing the flag lets the next scroll near the end retry the request.
                mIsLoadingMore = false;
                showNetworkToast();
            }
        });
    }



}
