/*
 * Shows the signed-in user's coupons in a paged list with pull-to-refresh, fetched through
 * AlmezoVolleyClient.getUserCoupons. DoRefesh reloads from the start and replaces the contents of
 * mList. A scroll listener calls LoadMoreFromApi to append the next page as the last visible row
 * nears the end. mList is shared with the adapter, so each change is followed by
 * notifyDataSetChanged. mIsLoadingMore, mNoMoreItems and mListGeneration keep paging to one
 * request at a time, stop it after an empty page, and drop pages meant for a list that a refresh
 * has since replaced.
 */
package io.almezo.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Coupon;
import io.almezo.models.Shop;
import io.almezo.models.UserCoupons;
import io.almezo.personal.coupons.PersonalCouponListAdapter;

import java.util.ArrayList;

public class PersonalCouponsFragment extends BaseFragment implements ItemClickListener {
    public static final String TAG = "ManageCouponsFragment";
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LinearLayoutManager mLayoutManager;
    private PersonalCouponListAdapter mAdapter;

    /**
     * Backing list handed to the adapter in InitView; it is cleared and refilled in place and only
     * assigned in onCreate, so the adapter and this fragment always see the same object.
     */
    private ArrayList<Coupon> mList;
    /**
     * Set while a page request is in flight, so scroll events cannot start a second one. It is
     * cleared when LoadMoreFromApi's request succeeds or fails.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Counts successful refreshes. LoadMoreFromApi records it when a request starts and ignores
     * the reply if it has changed since. For example, a page requested at generation 3 that
     * arrives after a refresh moved the count to 4 is discarded rather than appended to the new
     * list.
     */
    private int mListGeneration = 0;
    /**
     * Set when a page comes back empty, which stops further scroll-triggered loads; DoRefesh
     * clears it so a refreshed list can page again.
     */
    private boolean mNoMoreItems = false;

    @Override
    public String getTitle() {
        return "我的现金券";
    }

    public PersonalCouponsFragment() {
    }

    public static PersonalCouponsFragment newInstance() {
        PersonalCouponsFragment fragment = new PersonalCouponsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_personal_my_coupon, container, false);
        BindView(rootView);

        InitView();
        InitListener();
        // Loads the first page as soon as the view exists, with the refresh spinner showing
        // meanwhile.
        DoRefesh();

        return rootView;
    }

    private void BindView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.coupon_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    }

    private void InitView() {
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new PersonalCouponListAdapter(getContext(), mList);
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With 20 rows, a load starts once row 15 is the last visible one. When the
                // adapter is empty, findLastVisibleItemPosition returns NO_POSITION (-1), which
                // still passes the test against -5.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);

                // Start loading the next page when the list is close to its end
                if (lastVisibleItem >= totalItemCount-5) {
                    // Setting the flag before the call keeps the rapid stream of onScrolled events
                    // from issuing the same page request twice.
                    if (!mIsLoadingMore && !mNoMoreItems) {
                        mIsLoadingMore = true;
                        LoadMoreFromApi();
                    }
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
    }

    private void DoRefesh() {
        mNoMoreItems = false;
        mSwipeRefreshLayout.setRefreshing(true);
        // Passes 0 as the first argument, where LoadMoreFromApi passes the current list size.
        AlmezoVolleyClient.with(this).getUserCoupons(0, new AlmezoApiHandler<UserCoupons>() {
            @Override
            public void onSuccess(int statusCode, UserCoupons response) {
                // The list is replaced only when the reply arrives, so a failed refresh keeps the
                // old rows on screen. Bumping mListGeneration here makes any page still in flight
                // for the old list be dropped.
                mList.clear();
                mListGeneration++;
                mSwipeRefreshLayout.setRefreshing(false);
                if (response.items.size() != 0) {
                    for (int i=0; i<response.items.size(); i++) {
                        Coupon coupon = response.items.get(i).coupon;
                        mList.add(coupon);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                mSwipeRefreshLayout.setRefreshing(false);
                showNetworkToast();
            }
        });
    }

    private void LoadMoreFromApi() {
        final int generation = mListGeneration;
        // Passes the number of coupons already held, where DoRefesh passes 0; the generation check
        // below compares against the value captured just above.
        AlmezoVolleyClient.with(this).getUserCoupons(mList.size(), new AlmezoApiHandler<UserCoupons>() {
            @Override
            public void onSuccess(int statusCode, UserCoupons response) {
                // Cleared before the generation check, so a discarded reply still lets the next
                // scroll start another load.
                mIsLoadingMore = false;
                if (generation != mListGeneration) {
                    return;
                }

                if (response.items.size()==0) {
                    mNoMoreItems = true;

                } else {
                    for (int i=0; i<response.items.size(); i++) {
                        Coupon coupon = response.items.get(i).coupon;
                        mList.add(coupon);
                    }

                    mAdapter.notifyDataSetChanged();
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
    public void onItemClick(View view, int position) {
        // Ignores clicks reported for a row whose adapter position is no longer known.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        switch (view.getId()) {
            case R.id.layout_coupon:
                // Only coupons with a shop open anything. The shop's apiId travels under the
                // ShopID extra to whatever handles the io.almezo.personal.shop action.
                Shop s = mList.get(position).shop;
                if (s != null) {
                    Intent intent = new Intent("io.almezo.personal.shop");
                    intent.putExtra("ShopID", s.apiId);
                    this.startIntent(intent);
                }

                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_personal_coupon_instruction, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The instruction item opens its screen, and the result of super is still returned for
        // every item.
        if (item.getItemId() == R.id.action_instruction) {
            Intent intent = new Intent("io.almezo.personal.instruction");
            startIntent(intent);
        }
        return super.onOptionsItemSelected(item);
    }

}
