/*
 * Lists the current user's shop products, either those on sale or those not on sale according to
 * the flag given at creation, with pull-to-refresh and paging on scroll. getData shares the
 * mIsLoadingMore and mNoMoreItems flags with the scroll listener, so only one page request runs at
 * a time and paging stops at the server's total. Row buttons open the editor, change a product's
 * state or delete it, and on success removeRow drops that row by id. A placeholder view appears
 * whenever the list is empty after a load.
 */
package io.almezo.shelf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoClient;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Product;
import io.almezo.models.ProductList;
import io.almezo.models.Shop;
import io.almezo.models.User;
import io.almezo.shelf.products.ShelfProductsAdapter;

import java.util.ArrayList;

public class ShelfProductsFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {

    public static final String TAG = "ShelfProductsFragment";

    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLayoutManager;

    private ShelfProductsAdapter mAdapter;

    private ArrayList<Product> mList;

    /**
     * Set at creation. It is sent with every page request and passed to the adapter.
     */
    private boolean mIsSelling;

    private User mUser;

    private Shop mShop;

    private View mNotPublishView;

    @Override
    public boolean isEmbedded() {
        return true;
    }

    private Button publish;

    /**
     * The flag is stored in the arguments so onCreate can reread it when the fragment is
     * recreated.
     */
    public static ShelfProductsFragment newInstance(boolean isSelling) {
        ShelfProductsFragment fragment = new ShelfProductsFragment();
        fragment.mIsSelling = isSelling;
        Bundle args = new Bundle();
        args.putBoolean("IsSelling", isSelling);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsSelling = getArguments().getBoolean("IsSelling");
        // Looks up the user by AppState.Username. mShop.apiId is used for every page request.
        mUser = DataStore.from(this).GetUser(AppState.Username);
        mShop = mUser.shop;
        mList = new ArrayList<>();
        mAdapter = new ShelfProductsAdapter(getActivity(), mList, mIsSelling);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shelf_products, container, false);
        bindViews(rootView);
        attachListeners();
        return rootView;
    }

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private void bindViews(View rootView) {
        mNotPublishView = rootView.findViewById(R.id.notpublish);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.product_list);
        publish = (Button) rootView.findViewById(R.id.publish_bt);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        setupViews();
    }

    private void setupViews() {
        // Hidden until a load ends with an empty list.
        mNotPublishView.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    private void attachListeners() {
        mAdapter.setItemClickListener(this);
        publish.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With 20 items the positions run from 0 to 19, so a last visible position of 18
                // or 19 asks for the next page.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                // Load the next page when the list is scrolled near its end
                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
                    getData(false);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from offset 0. If a page load is still running, the call returns
        // without reloading.
        getData(true);
    }

    /**
     * True while a request is in flight. It is set before the call and cleared in both callbacks,
     * so a failure does not block later loads.
     */
    private boolean mIsLoadingMore = false;

    /**
     * Set once the server's total is reached, and cleared by any forced refresh.
     */
    private boolean mNoMoreItems = false;

    private void getData(final boolean forceRefresh) {

        if (mIsLoadingMore) {
            return;
        }

        if (forceRefresh) {
            mNoMoreItems = false;
        }

        mIsLoadingMore = true;

        // The offset equals the rows already held, so the next page starts after them. A refresh
        // asks from 0 and clears the list when the reply arrives, not before, so the old rows stay
        // visible during the load.
        int offset = mList.size();

        if (forceRefresh) {
            offset = 0;
        }

        AlmezoVolleyClient.with(this).getShopProducts(mShop.apiId, mIsSelling, offset, new AlmezoApiHandler<ProductList>() {
            @Override
            public void onSuccess(int statusCode, ProductList response) {
                mIsLoadingMore = false;

                if (forceRefresh) {
                    mList.clear();
                }

                mNoMoreItems = false;
                // Checked before addAll, so the current size plus the page count is what will be
                // held afterwards: with 20 held, a count of 10 and a total of 30, 30 >= 30 ends
                // paging.
                if ((mList.size() + response.count) >= response.total) {
                    mNoMoreItems = true;
                }
                if (response.items.size() != 0) {
                    mList.addAll(response.items);
                }
                mAdapter.notifyDataSetChanged();
                if (mList.size()==0){
                    mNotPublishView.setVisibility(View.VISIBLE);
                }
                else {
                    mNotPublishView.setVisibility(View.GONE);
                }

                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                mIsLoadingMore = false;
                // A failure keeps the rows and clears only the loading flag, so a later scroll or
                // refresh tries again.
                mSwipeRefreshLayout.setRefreshing(false);
                if (mList.size()==0){
                    mNotPublishView.setVisibility(View.VISIBLE);
                }
                else {
                    mNotPublishView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.publish_bt) {
            Intent intent = new Intent("io.almezo.shelf.choose.publish");
            startIntent(intent);
        }

    }

    @Override
    public void onItemClick(final View view, final int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Read before any request, so the callbacks use this Product even if the list changes
        // meanwhile.
        final Product product = mList.get(position);
        if (view.getId() == R.id.product_view || view.getId() == R.id.shelf_control_edit) {
            Intent intent = new Intent("io.almezo.shelf.edit.product");
            intent.putExtra("ProductID", product.apiID);
            startIntent(intent);
        }
        if (view.getId() == R.id.shelf_control_online) {
            // Disabled during the request to block repeated taps, and enabled again only on
            // failure. On success the row is removed instead.
            view.setEnabled(false);
            Product payload = new Product();
            // The payload carries only the state, true here and false in the offline branch.
            // Either way the row leaves this list on success.
            payload.state = true;
            AlmezoVolleyClient.with(this).modifyProductState(product.apiID, payload, new AlmezoApiHandler<Product>() {
                @Override
                public void onSuccess(int statusCode, Product response) {
                    removeRow(product);

                    // getContext returns null once the fragment is detached, so the toast is
                    // skipped if the reply arrives after the user has left.
                    if (getContext()!= null) {
                        Toast.makeText(getContext(), "上架成功", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    showNetworkToast();
                    view.setEnabled(true);
                }
            });
        }
        if (view.getId() == R.id.shelf_control_offline) {
            view.setEnabled(false);

            Product payload = new Product();
            payload.state = false;
            AlmezoVolleyClient.with(this).modifyProductState(product.apiID, payload, new AlmezoApiHandler<Product>() {
                @Override
                public void onSuccess(int statusCode, Product response) {
                    removeRow(product);

                    if (getContext()!= null) {
                        Toast.makeText(getContext(), "下架成功", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    showNetworkToast();
                    view.setEnabled(true);
                }
            });
        }
        // Delete goes through AlmezoClient and removes the row on success without a toast. On
        // failure it re-enables the button.
        if (view.getId() == R.id.shelf_control_delete) {
            view.setEnabled(false);
            AlmezoClient.with(getActivity()).deleteProduct(product.apiID, new AlmezoApiHandler<Product>() {
                @Override
                public void onSuccess(int statusCode, Product response) {
                    removeRow(product);
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    if (getContext()!= null) {
                        Toast.makeText(getContext(), "删除失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    view.setEnabled(true);
                }
            });
        }
        // Share only shows a notice.
        if (view.getId() == R.id.shelf_control_share&& getContext()!= null) {
            Toast.makeText(getContext(), "即将开通,敬请期待", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the product's row, found again by id, since the list may have been reloaded or
     * shortened since the tap.
     */
    private void removeRow(Product product) {
        for (int i = 0; i < mList.size(); i++) {
            // Ids are compared through String.valueOf, so equal ids match even when they are
            // distinct objects.
            if (String.valueOf(mList.get(i).apiID).equals(String.valueOf(product.apiID))) {
                mList.remove(i);
                // Only the first match is removed. notifyItemRemoved lets the item animator show
                // the removal.
                mAdapter.notifyItemRemoved(i);
                break;
            }
        }
    }
}
