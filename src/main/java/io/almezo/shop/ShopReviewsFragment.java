/*
 * Lists a shop's reviews under four filter tabs (all, good, middle, bad), in a paged list that
 * also supports pull-to-refresh. Refresh switches the tab: it resets the paging flags, clears the
 * list, bumps mRequestSeq and loads the first page through loadData, then restyles the tabs.
 * loadData always requests from offset mList.size(), so the same method serves both the first page
 * and the scroll-triggered later pages. A response is applied only if mRequestSeq is unchanged
 * since its request, so pages for a tab the user has left never land in the new tab's list.
 */
package io.almezo.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.models.Review;
import io.almezo.models.ReviewList;
import io.almezo.shop.review.ShopReviewListAdapter;

import java.util.ArrayList;

public class ShopReviewsFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = "EstimateFragment";
    private static final String ARG_SHOP_ID = "ShopID";

    private TextView all;
    private TextView good;
    private TextView bad;
    private TextView mid;

    /**
     * The tab shown, from 1 to 4; -1 means none, so the next Refresh with any tab number reloads.
     */
    private int CurrentSelect = -1;
    private String ShopID;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ShopReviewListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<Review> mList;
    /**
     * Placeholder made visible when a response leaves the list empty.
     */
    private View NoEstimate;


    private boolean mIsLoadingMore = false;
    private boolean mNoMoreItems = false;
    /**
     * Bumped by each Refresh that reloads; every loadData call captures it, and a response whose
     * captured value no longer matches is ignored entirely, including its flag updates.
     */
    private int mRequestSeq = 0;

    @Override
    public String getTitle() {
        return "评价列表";
    }

    /**
     * ShopID goes on the field and into the arguments, which onCreate reads back when the
     * framework recreates the fragment.
     */
    public static ShopReviewsFragment newInstance(String ShopID) {
        ShopReviewsFragment fragment = new ShopReviewsFragment();
        fragment.ShopID = ShopID;
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SHOP_ID, ShopID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARG_SHOP_ID)) {
            ShopID = getArguments().getString(ARG_SHOP_ID);
        }

        // The list and adapter are built here, once per fragment, and are reused by every view
        // that onCreateView inflates.
        mList = new ArrayList<Review>();
        mAdapter = new ShopReviewListAdapter(getContext(), mList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_shop_reviews, container, false);
        all = (TextView) rootView.findViewById(R.id.all_estimate);
        good = (TextView) rootView.findViewById(R.id.good_estimate);
        mid = (TextView) rootView.findViewById(R.id.mid_estimate);
        bad = (TextView) rootView.findViewById(R.id.bad_estimate);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.estimate_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Loads the next page only when the very last row is visible: with 10 rows, index
                // 9 triggers, which is a shorter lead than the product list's two rows.
                if(lastVisibleItem>=totalItemCount-1&&!mIsLoadingMore&&!mNoMoreItems){
                    mIsLoadingMore = true;
                    loadData();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        //手动拉取刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the tab shown from its first page: -1 matches no tab.
                int shown = CurrentSelect;
                CurrentSelect = -1;
                Refresh(shown);
            }
        });
        // Opens on the all tab; CurrentSelect is still -1, so this call loads instead of being
        // treated as a repeat tap.
        Refresh(1);

        NoEstimate = rootView.findViewById(R.id.no_estimate);

        all.setOnClickListener(this);
        good.setOnClickListener(this);
        mid.setOnClickListener(this);
        bad.setOnClickListener(this);

        return rootView;
    }

    private void loadData()
    {
        // Tab 2 sends score 1, tab 3 sends 0, tab 4 sends -1, and tab 1 (all) sends none.
        Integer score = null;
        if (CurrentSelect==2) score = 1;
        if (CurrentSelect==3) score = 0;
        if (CurrentSelect==4) score = -1;

        final int seq = mRequestSeq;
        AlmezoVolleyClient.with(this).getShopReviews(ShopID, score, mList.size(), new AlmezoApiHandler<ReviewList>() {
            @Override
            public void onSuccess(int statusCode, ReviewList response) {
                // A response for a tab that has since been refreshed away is dropped.
                if (seq != mRequestSeq) return;
                mIsLoadingMore = false;

                // Only an empty page ends paging for this tab; a short nonempty page does not, so
                // one more scroll request is made before paging stops.
                if(response.items.size()==0) {
                    mNoMoreItems = true;
                }
                else {
                    mList.addAll(response.items);
                }
                // The spinner stops on every applied response, and the empty placeholder shows
                // whenever no reviews are held after this page.
                if (mList.size() != 0) {
                    NoEstimate.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                else
                {
                    mSwipeRefreshLayout.setRefreshing(false);
                    NoEstimate.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                if (seq != mRequestSeq) return;
                // Paging stays enabled after a failure, so the next scroll to the end retries the
                // same offset.
                mIsLoadingMore = false;
                mSwipeRefreshLayout.setRefreshing(false);
                showNetworkToast();
            }
        });
    }

    public void Refresh(int position) {
        // Tapping the tab already shown only stops the spinner; nothing is reloaded.
        if (position == CurrentSelect) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            // Resets the paging flags so the new filter can page from the start; the first page
            // counts as loading, so the next layout's scroll does not load it a second time.
            mIsLoadingMore = true;
            mNoMoreItems = false;

            CurrentSelect = position;
            // The spinner is shown for tab taps as well as pulls, and loadData's callbacks turn it
            // off.
            mSwipeRefreshLayout.setRefreshing(true);

            // 更新列表
            mList.clear();
            // Bumped after the list is cleared and before loadData captures it, so the new request
            // is the only one whose responses count.
            mRequestSeq++;
            loadData();

            // Each tab block gives the selected tab the checked style and resets the other three
            // to the unchecked style.
            if (position == 1) {
                all.setBackgroundResource(R.drawable.bg_checked);
                all.setTextColor(Color.parseColor("#FFFFFF"));
                good.setBackgroundResource(R.drawable.bg_unchecked);
                good.setTextColor(Color.parseColor("#21AA8E"));
                mid.setBackgroundResource(R.drawable.bg_unchecked);
                mid.setTextColor(Color.parseColor("#21AA8E"));
                bad.setBackgroundResource(R.drawable.bg_unchecked);
                bad.setTextColor(Color.parseColor("#21AA8E"));
            }
            if (position == 2) {
                good.setBackgroundResource(R.drawable.bg_checked);
                good.setTextColor(Color.parseColor("#FFFFFF"));
                all.setBackgroundResource(R.drawable.bg_unchecked);
                all.setTextColor(Color.parseColor("#21AA8E"));
                mid.setBackgroundResource(R.drawable.bg_unchecked);
                mid.setTextColor(Color.parseColor("#21AA8E"));
                bad.setBackgroundResource(R.drawable.bg_unchecked);
                bad.setTextColor(Color.parseColor("#21AA8E"));
            }
            if (position == 3) {
                mid.setBackgroundResource(R.drawable.bg_checked);
                mid.setTextColor(Color.parseColor("#FFFFFF"));
                all.setBackgroundResource(R.drawable.bg_unchecked);
                all.setTextColor(Color.parseColor("#21AA8E"));
                good.setBackgroundResource(R.drawable.bg_unchecked);
                good.setTextColor(Color.parseColor("#21AA8E"));
                bad.setBackgroundResource(R.drawable.bg_unchecked);
                bad.setTextColor(Color.parseColor("#21AA8E"));
            }
            if (position == 4) {

                bad.setBackgroundResource(R.drawable.bg_checked);
                bad.setTextColor(Color.parseColor("#FFFFFF"));
                all.setBackgroundResource(R.drawable.bg_unchecked);
                all.setTextColor(Color.parseColor("#21AA8E"));
                good.setBackgroundResource(R.drawable.bg_unchecked);
                good.setTextColor(Color.parseColor("#21AA8E"));
                mid.setBackgroundResource(R.drawable.bg_unchecked);
                mid.setTextColor(Color.parseColor("#21AA8E"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each tab view to its tab number; clicks on any other view do nothing.
        if (v.getId() == R.id.all_estimate) Refresh(1);
        if (v.getId() == R.id.good_estimate) Refresh(2);
        if (v.getId() == R.id.mid_estimate) Refresh(3);
        if (v.getId() == R.id.bad_estimate) Refresh(4);
    }
}
