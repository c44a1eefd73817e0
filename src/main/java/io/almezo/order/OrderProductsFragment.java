/*
 * Shows a shop's products shelf by shelf, alongside a basket bar that stays in step with them.
 * onCreateView binds the views and loads the first page of all products through ShowCommodity(0).
 * It then wires the listeners and fetches the shelf list, whose index 0 is a local entry that
 * stands for all products. Shelf taps and scrolls near the bottom go through ShowCommodity,
 * getAllProducts and getShelfProducts. These share mProducts, the paging flags and mRequestGen so
 * that they append pages and drop stale replies. Row clicks change the static Basket, and
 * updateToolbar then redraws the count, the total, the submit button and both lists.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Basket;
import io.almezo.models.Product;
import io.almezo.models.ProductList;
import io.almezo.models.Shelf;
import io.almezo.models.ShelfList;
import io.almezo.order.adapter.OrderShelfListAdapter;
import io.almezo.order.basket.OrderBasketAdapter;
import io.almezo.order.products.OrderProductsAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Serves as the click listener for the rows of both adapters and for the basket bar's views, and
 * tells them apart by view id.
 */
public class OrderProductsFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {

    public static final String TAG = "OrderProductsFragment";
    /**
     * Prints one or two decimals: 12 becomes "12.0", 12.5 stays "12.5", and 3.456 becomes "3.46".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private String ShopID;
    private String InChat;
    private View BasketLayout;
    private View SubmitBtn;
    private View Veil;
    private View Reset;
    private View BasketListLayout;
    private RecyclerView mProductListView;
    private RecyclerView mBasketProductList;
    private ListView mShelfListView;
    private OrderShelfListAdapter mShelfAdapter;
    private OrderProductsAdapter mProductAdapter;
    private OrderBasketAdapter mBasketAdapter;
    private TextView ProductNull;
    private TextView ProductCount;
    private TextView TotalPrice;
    private ArrayList<Shelf> mShelfList = new ArrayList<>();
    private ArrayList<Product> mProducts = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    /**
     * Starts at -1 so that the first ShowCommodity(0) is not skipped by the check that the shelf
     * changed.
     */
    private int CurrentPosition = -1;
    /**
     * True while a page request is in flight. It is cleared by that request's reply or by a shelf
     * change.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set once the loaded items plus the last page reach the server's total. It stops
     * scroll-triggered loads.
     */
    private boolean mNoMoreItems = false;
    /**
     * Bumped on every shelf change; replies from requests started under an older value are ignored.
     */
    private int mRequestGen = 0;

    /**
     * The framework needs an empty constructor so that it can re-create the fragment.
     */
    public OrderProductsFragment() {
    }

    /**
     * inChat is not stored. The shop id is kept both in the field and in the arguments bundle, and
     * onCreateView prefers the bundle.
     */
    public static OrderProductsFragment newInstance(String shopID, String inChat) {
        OrderProductsFragment fragment = new OrderProductsFragment();
        fragment.ShopID = shopID;
        Bundle args = new Bundle();
        args.putString("ShopID", shopID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the system re-creates the fragment, only the arguments bundle comes back, so the
        // field set by newInstance would be null without this read.
        if (getArguments() != null && getArguments().containsKey("ShopID"))
            ShopID = getArguments().getString("ShopID");
        View rootView = inflater.inflate(R.layout.fragment_order_products, container, false);
        bindViews(rootView);
        attachListeners();
        getShelfData();
        return rootView;
    }

    /**
     * Runs after setupViews has already requested the first page. That works because index 0 needs
     * only ShopID and not a Shelf entry.
     */
    private void getShelfData() {
        Shelf shelf = new Shelf();
        shelf.name = "全部";
        // The synthetic entry sits at index 0 so that server shelves start at 1. This matches
        // ShowCommodity, where position 0 means all products.
        mShelfList.add(0, shelf);
        AlmezoVolleyClient.with(this).getShopShelfs(ShopID,
                new AlmezoApiHandler<ShelfList>() {
                    @Override
                    public void onSuccess(int statusCode, ShelfList response) {
                        // When items is null, the list keeps only the synthetic entry.
                        if (response.items != null) {
                            mShelfList.addAll(response.items);
                            mShelfAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        // getContext() is null once the fragment is detached, so a late failure
                        // shows no toast.
                        if (getContext() != null)
                            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public String getTitle() {
        return "店铺展示";
    }

    private void bindViews(View rootView) {
        mShelfListView = (ListView) rootView.findViewById(R.id.shelf_list);
        mProductListView = (RecyclerView) rootView.findViewById(R.id.product_list);
        mBasketProductList = (RecyclerView) rootView.findViewById(R.id.basket_list);
        BasketLayout = rootView.findViewById(R.id.basket_layout);
        SubmitBtn = rootView.findViewById(R.id.submit_order_btn);
        TotalPrice = (TextView) rootView.findViewById(R.id.total_price);
        ProductNull = (TextView) rootView.findViewById(R.id.product_null);
        ProductCount = (TextView) rootView.findViewById(R.id.product_count);
        Reset = rootView.findViewById(R.id.basket_reset_btn);
        BasketListLayout = rootView.findViewById(R.id.basket_list_layout);
        Veil = rootView.findViewById(R.id.veil);
        setupViews();
    }

    /**
     * The adapters must exist here before attachListeners registers their click listeners.
     * ShowCommodity(0) starts the first load of all products.
     */
    private void setupViews() {
        mProductListView.setHasFixedSize(true);
        mBasketProductList.setHasFixedSize(true);
        mProductListView.addItemDecoration(
                new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mBasketProductList.addItemDecoration(
                new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        mProductAdapter = new OrderProductsAdapter(getActivity(), mProducts);
        mBasketAdapter = new OrderBasketAdapter(getActivity(), Basket.getProducts());
        mLayoutManager = new LinearLayoutManager(getActivity());
        mProductListView.setLayoutManager(mLayoutManager);
        mBasketProductList.setLayoutManager(new LinearLayoutManager(getContext()));
        mProductListView.setAdapter(mProductAdapter);
        mBasketProductList.setAdapter(mBasketAdapter);

        mShelfAdapter = new OrderShelfListAdapter(getActivity(), mShelfList);
        // Highlights the synthetic entry to match the shelf loaded by ShowCommodity(0).
        mShelfAdapter.SelectedItem = 0;
        ShowCommodity(0);
        mShelfListView.setAdapter(mShelfAdapter);
        mShelfListView.setDividerHeight(0);
    }

    /**
     * Must run after bindViews, because it dereferences the adapters and the views that bindViews
     * assigns.
     */
    private void attachListeners() {

        BasketLayout.setOnClickListener(this);
        Veil.setOnClickListener(this);
        SubmitBtn.setOnClickListener(this);
        Reset.setOnClickListener(this);
        mProductAdapter.SetItemClickListener(this);
        mBasketAdapter.SetItemClickListener(this);

        mProductListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // check if bottom has been reached;
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Loads the next page once the last visible row is within two of the end. With 20
                // rows, row 18 being visible triggers it. An empty list gives -1, which also
                // passes -1 >= -2.
                if (lastVisibleItem >= totalItemCount - 2) {
                    if (!mIsLoadingMore && !mNoMoreItems) {
                        // Position 0 pages through all the shop's products, and any other position
                        // pages through that shelf.
                        if (CurrentPosition == 0)
                            getAllProducts(false);
                        else
                            getShelfProducts(false);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mShelfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Makes sure the product list is shown before the chosen shelf loads into it.
                mProductListView.setVisibility(View.VISIBLE);
                mShelfAdapter.SelectedItem = position;
                mShelfAdapter.notifyDataSetChanged();
                ShowCommodity(position);
            }
        });

    }

    /**
     * Basket is reached through static calls, so its state outlives this instance. It is reset
     * when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        Basket.Reset();
        super.onDestroy();
    }

    /**
     * Redraws the basket bar on every resume, since the static Basket may have changed while
     * another screen was in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateToolbar();
    }

    /**
     * On a shelf change the paging flags are reset, so a pending page request doesn't block the new
     * shelf's first load. Choosing the shelf already shown doesn't reload.
     */
    private void ShowCommodity(int position) {
        if (position != CurrentPosition) {
            mNoMoreItems = false;
            mIsLoadingMore = false;
            mRequestGen++;
            CurrentPosition = position;
            if (position == 0)
                getAllProducts(true);
            else
                getShelfProducts(true);
        }
    }

    /**
     * force=true starts over: it clears the list and asks for offset 0. force=false asks for the
     * page after the rows already held.
     */
    private void getAllProducts(final boolean force) {
        // Only one page request runs at a time, and a call made while one is pending does nothing.
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;

            if (force) {
                mNoMoreItems = false;
                mProducts.clear();
            }

            // With 20 products loaded, the next request asks from offset 20.
            int OFFSET = force ? 0 : mProducts.size();
            final int gen = mRequestGen;
            AlmezoVolleyClient.with(this).getShopProducts(ShopID, true, OFFSET,
                    new AlmezoApiHandler<ProductList>() {
                        @Override
                        public void onSuccess(int statusCode, ProductList response) {
                            // A stale reply also leaves mIsLoadingMore untouched, because
                            // ShowCommodity has already reset it for the new shelf.
                            if (gen != mRequestGen)
                                return;
                            mIsLoadingMore = false;
                            // This is computed before the append: with 20 held, count 20 and total
                            // 35, 40 >= 35 ends paging, while 0 + 20 >= 35 does not.
                            mNoMoreItems = mProducts.size() + response.count >= response.total;
                            // An empty page adds nothing, but mNoMoreItems above still reflects
                            // the reply.
                            if (response.items.size() != 0) {
                                mProducts.addAll(response.items);
                                mProductAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            if (gen != mRequestGen)
                                return;
                            mIsLoadingMore = false;
                            showNetworkToast();
                        }
                    });
        }
    }

    /**
     * Works like getAllProducts but pages through the selected shelf by its apiID. It is only
     * reached with CurrentPosition of 1 or more.
     */
    private void getShelfProducts(final boolean force) {
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;

            if (force) {
                mNoMoreItems = false;
                mProducts.clear();
            }

            int OFFSET = force ? 0 : mProducts.size();
            // The shelf is captured when the request starts, so the offset and the shelf match
            // even if the selection changes before the reply.
            final Shelf shelf = mShelfList.get(CurrentPosition);
            final int gen = mRequestGen;
            AlmezoVolleyClient.with(this).getShelfProducts(shelf.apiID, OFFSET,
                    new AlmezoApiHandler<ProductList>() {
                        @Override
                        public void onSuccess(int statusCode, ProductList response) {
                            if (gen != mRequestGen)
                                return;
                            mIsLoadingMore = false;
                            mNoMoreItems = mProducts.size() + response.count >= response.total;
                            if (response.items.size() != 0) {
                                mProducts.addAll(response.items);
                                mProductAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            if (gen != mRequestGen)
                                return;
                            mIsLoadingMore = false;
                            showNetworkToast();
                        }
                    });

        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // A row being removed or not yet laid out reports NO_POSITION, and indexing with it would
        // throw.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // A tap on a product row opens its detail screen through an intent action carrying the
        // product's apiID.
        if (view.getId() == R.id.commodity_item) {
            Product product = mProducts.get(position);
            Intent intent = new Intent("io.almezo.order.product.detail");
            intent.putExtra("ProductID", product.apiID);
            startIntent(intent);
        }

        if (view.getId() == R.id.action_add) {
            Product product = mProducts.get(position);
            add(product);
        }

        if (view.getId() == R.id.action_remove) {
            Product product = mProducts.get(position);
            remove(product);
        }

        // Basket row positions index into Basket, not mProducts, because the two lists differ.
        if (view.getId() == R.id.action_basket_add) {
            Product product = Basket.getProduct(position);
            add(product);
        }

        if (view.getId() == R.id.action_basket_remove) {
            Product product = Basket.getProduct(position);
            remove(product);
        }
    }

    /**
     * Both lists are notified because each shows basket quantities that the change affects.
     */
    private void add(Product product) {
        Basket.add(product);
        updateToolbar();
        mProductAdapter.notifyDataSetChanged();
        mBasketAdapter.notifyDataSetChanged();
    }

    private void remove(Product product) {
        Basket.remove(product);
        updateToolbar();
        mProductAdapter.notifyDataSetChanged();
        mBasketAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_order_btn) {
            Intent intent = new Intent("io.almezo.order.submit");
            intent.putExtra("ShopID", ShopID);
            startIntent(intent);
        }
        if (v.getId() == R.id.basket_layout) {
            // The basket panel toggles only when it holds items. Otherwise a tap on the bar does
            // nothing.
            if (Basket.getTotalCount() > 0) {
                if (BasketListLayout.getVisibility() == View.VISIBLE) {
                    Veil.setVisibility(View.GONE);
                    BasketListLayout.setVisibility(View.GONE);
                } else {
                    Veil.setVisibility(View.VISIBLE);
                    BasketListLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // Clears the basket, lets updateToolbar disable submit, and closes the panel and veil.
        if (v.getId() == R.id.basket_reset_btn) {
            Basket.Reset();
            updateToolbar();
            Veil.setVisibility(View.GONE);
            BasketListLayout.setVisibility(View.GONE);
        }
        // A tap on the veil behind the open panel closes both.
        if (v.getId() == R.id.veil) {
            Veil.setVisibility(View.GONE);
            BasketListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the basket bar from Basket's count and sum: one branch shows the count and total,
     * and the other hides them and shows the empty label.
     */
    private void updateToolbar() {
        if (Basket.getTotalCount() > 0) {
            SubmitBtn.setEnabled(true);
            // The int is turned into a String first, because setText(int) would treat it as a
            // resource id.
            ProductCount.setText("" + Basket.getTotalCount());
            TotalPrice.setText("合计：" + priceFormat.format(Basket.getSum()) + " 元");
            if (ProductCount.getVisibility() == View.GONE)
                ProductCount.setVisibility(View.VISIBLE);
            if (TotalPrice.getVisibility() == View.GONE)
                TotalPrice.setVisibility(View.VISIBLE);
            if (ProductNull.getVisibility() == View.VISIBLE)
                ProductNull.setVisibility(View.GONE);
        } else {
            SubmitBtn.setEnabled(false);
            // An empty basket also closes an open panel, for example after the last item is
            // removed.
            BasketListLayout.setVisibility(View.GONE);
            TotalPrice.setText("");
            TotalPrice.setVisibility(View.GONE);
            ProductNull.setVisibility(View.VISIBLE);
            if (ProductCount.getVisibility() == View.VISIBLE)
                ProductCount.setVisibility(View.GONE);
            if (Veil.getVisibility() == View.VISIBLE)
                Veil.setVisibility(View.GONE);
        }
        // The null guards skip the refresh for any adapter not yet created.
        if (mBasketAdapter != null)
            mBasketAdapter.notifyDataSetChanged();
        if (mProductAdapter != null)
            mProductAdapter.notifyDataSetChanged();
    }
}
