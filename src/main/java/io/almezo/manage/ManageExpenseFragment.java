/*
 * Shows a user's spending at a shop: totals at the top and a paged, pull-to-refresh list of
 * orders. DoRefesh fetches from offset 0, fills the amount and remain labels, and replaces mList.
 * Scrolling within two items of the end calls LoadMoreFromApi with the list size as the offset.
 * mReloadCount discards load-more pages that arrive after a newer refresh. mIsUser decides whether
 * the remain label includes almezoRemain.
 */
package io.almezo.manage;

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
import android.widget.TextView;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.manage.adapter.ExpenseListAdapter;
import io.almezo.models.ExpenseRecord;
import io.almezo.models.Order;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ManageExpenseFragment
    extends BaseFragment implements ItemClickListener {

    // Log
    public static final String TAG = "ManageExpenseFragment";

    // ShopID
    private String ShopID;

    //UserName
    private String UserName;

    //小数点格式
    private DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    //当前用户是否为顾客
    private boolean mIsUser;

    // Controls
    private TextView ExpenseAmountTv;
    private TextView RemainTv;

    // Adapter
    private RecyclerView mRecyclerView;
    private ExpenseListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    // SwipeRefresh
    private SwipeRefreshLayout mSwipeRefreshLayout;

    // Model
    private ArrayList<Order> mList;

    // 正在加载更多（避免向服务器发起多次请求同一页面）
    private boolean mIsLoadingMore = false;
    // 加载到底了（避免向服务器发起大量无意义的请求）
    private boolean mNoMoreItems = false;
    /**
     * Refresh generation counter. DoRefesh increments it, and LoadMoreFromApi uses it to detect
     * that its response belongs to an older list.
     */
    private int mReloadCount = 0;
    //****************************************************************************//

    public static ManageExpenseFragment
    newInstance(String ShopID,String UserName,boolean IsUser) {
        // The shop, the user name and the customer flag go into the arguments bundle; onCreate
        // reads them back under the same keys.
        ManageExpenseFragment fragment = new ManageExpenseFragment();
        Bundle args = new Bundle();
        args.putString("ShopID", ShopID);
        args.putString("UserName", UserName);
        args.putBoolean("IsUser", IsUser);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public String getTitle() {
        return "我的账单";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShopID = getArguments().getString("ShopID");
        UserName = getArguments().getString("UserName");
        // Decides which balance the remain label shows once DoRefesh gets its response.
        mIsUser = getArguments().getBoolean("IsUser");
        mList = new ArrayList<>();

    }

    @Override
    public View
    onCreateView(LayoutInflater inflater,
                 ViewGroup container,
                 Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        View rootView = inflater.inflate(
            R.layout.fragment_manage_expense, container, false);

        // BindView must run first because InitView and DoRefesh use the views it finds. InitView
        // must run before DoRefesh because the success callback notifies mAdapter.
        BindView(rootView);
        InitView();
        DoRefesh();

        return rootView;
    }

    private void
    BindView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.expense_list);
        ExpenseAmountTv = (TextView) view.findViewById(R.id.expense_amount_tv);
        RemainTv = (TextView) view.findViewById(R.id.remain_tv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    }
    private void InitView() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), DividerItemDecoration.VERTICAL));
        mAdapter = new ExpenseListAdapter(getContext(),mList);
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);

                // 2 是预加载距离
                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
                    // Example: with 10 orders loaded, the load starts once position 8 (10 - 2) or
                    // later is visible. The flag blocks repeat requests until a callback clears
                    // it.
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

    // 初次进入界面加载数据，或下拉刷新
    private void
    DoRefesh() {
        // Clearing mNoMoreItems re-enables load-more. Bumping mReloadCount makes any in-flight
        // load-more discard its page.
        mNoMoreItems = false;
        mReloadCount++;
        mSwipeRefreshLayout.setRefreshing(true);
        AlmezoVolleyClient.with(this)
            .getExpenseRecord(ShopID,UserName, 0, new AlmezoApiHandler<ExpenseRecord>() {
                @Override
                public void onSuccess(int statusCode, ExpenseRecord response) {
                    mSwipeRefreshLayout.setRefreshing(false);

                    // priceFormat ("##0.0#") always shows at least one integer digit and one or
                    // two decimals. For example, 5 becomes "5.0", 0.5 becomes "0.5", and 3.456
                    // becomes "3.46".
                    ExpenseAmountTv.setText(priceFormat.format(response.amount) + " 元");
                    if (mIsUser){
                        // A customer sees remain and almezoRemain added together. Others see only
                        // remain.
                        RemainTv.setText(priceFormat.format(response.remain+response.almezoRemain) + " 元");
                    }else{
                        RemainTv.setText(priceFormat.format(response.remain) + " 元");
                    }

                    // The list is cleared only after a successful response. An empty result still
                    // notifies, so the old rows disappear.
                    mList.clear();

                    if (response.orders.size() == 0) {
                        mAdapter.notifyDataSetChanged();
                        return;
                    }

                    mList.addAll(response.orders);
                    mAdapter.notifyDataSetChanged();
                    // A first page with fewer than 10 orders is treated as the whole history. For
                    // example, 7 orders sets mNoMoreItems, so scrolling requests nothing more.
                    if(response.orders.size() < 10) {
                        mNoMoreItems = true;
                    }

                }

                @Override
                public void onFailure(int statusCode, String response) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    showNetworkToast();
                }
            });
    }

    // 下拉更多
    private void
    LoadMoreFromApi() {
        final int reloadCount = mReloadCount;
        // The offset is the number of orders already held. For example, 10 loaded requests from
        // offset 10.
        AlmezoVolleyClient.with(this)
            .getExpenseRecord(ShopID,UserName, mList.size(), new AlmezoApiHandler<ExpenseRecord>() {
                @Override
                public void onSuccess(int statusCode, ExpenseRecord response) {
                    // Cleared before the staleness check, so a discarded page does not block later
                    // requests.
                    mIsLoadingMore = false;
                    // A page requested before the latest refresh belongs to the old list.
                    if (reloadCount != mReloadCount) {
                        return;
                    }
                    // The size before appending is the base position for the insert notifications.
                    int currentCount = mList.size();
                    if (response.orders.size() == 0) {
                        mNoMoreItems = true;
                        return;
                    }
                    for (int i = 0; i < response.orders.size(); ++i) {
                        Order order = response.orders.get(i);
                        mList.add(order);
                        // Example: with 10 orders held and a page of 3, positions 10, 11 and 12
                        // are reported as inserted.
                        mAdapter.notifyItemInserted(i + currentCount);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    mIsLoadingMore = false;
                    showNetworkToast();
                }
            });
    }
    //////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds nothing to the menu; it only defers to the superclass.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row clicks do nothing here.
     */
    @Override
    public void onItemClick(View view, int position) {

    }
}
