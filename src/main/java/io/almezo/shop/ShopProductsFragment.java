/*
 * Shows a shop's products beside a column of its shelves. The left list holds a leading "全部" entry
 * followed by the shelves fetched for the shop, and tapping an entry loads the first page of its
 * products into the right list. Index 0 pages through all of the shop's products, and any other
 * index pages through that shelf's products by its apiID. Scrolling near the end of the right list
 * fetches the next page, using the current list size as the offset. The selection, paging and
 * response handlers share mIsLoadingMore, mNoMoreItems and CurrentPosition, and a response whose
 * entry is no longer CurrentPosition is dropped.
 */
package io.almezo.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.models.ProductList;
import io.almezo.models.Shelf;
import io.almezo.models.ShelfList;
import io.almezo.shop.products.ShopProductsAdapter;
import io.almezo.shop.shared.ShowShelfListAdapter;

import java.util.ArrayList;

public class ShopProductsFragment extends BaseFragment implements ItemClickListener {
    public static final String TAG = "ShopProductsFragment";
    /** 是否正在加载 */
    private boolean mIsLoadingMore = false;
    /** 是否已无更多数据 */
    private boolean mNoMoreItems = false;
    /** 商品列表*/
    private ArrayList<Product> mProductList = new ArrayList<Product>();
    /** 货架列表*/
    private ArrayList<Shelf> mShelfList = new ArrayList<Shelf>();
    /** 列表适配器*/
    private ShopProductsAdapter mAdapter;
    /** 商品列表布局管理器*/
    private LinearLayoutManager mLayoutManager;
    /** 记录当前选中的货架*/
    private int CurrentPosition=-1;
    /** 右侧商品列表容器*/
    private RecyclerView mCommodityListView;
    /** 左侧货架列表容器*/
    private ListView mShelfListView;
    /** 店铺ID*/
    private String ShopID;
    private View rootView;

    /**
     * Only the exact value "Chat" has an effect: it is forwarded to the product detail intent.
     */
    private String InChat;
    @Override
    public String getTitle() {return "店铺展示";}

    /**
     * ShopID and InChat are set directly on the fields and also kept in the arguments bundle.
     */
    public static ShopProductsFragment newInstance(String ShopID,String InChat) {
        // The fields cover an instance created here; the bundle is what onCreateView reads back
        // when the framework recreates the fragment without calling newInstance.
        ShopProductsFragment fragment = new ShopProductsFragment();
        fragment.ShopID=ShopID;
        fragment.InChat=InChat;
        Bundle bundle = new Bundle();
        bundle.putString("ShopID",ShopID);
        bundle.putString("InChat",InChat);
        fragment.setArguments(bundle);
        return fragment;
    }
    /** 显示商品列表*/
    private void ShowCommodity(final int position) {
        // Each selection starts with paging enabled; a failed load below disables it until the
        // entry is chosen again.
        mNoMoreItems = false;
        mIsLoadingMore = false;
        // Choosing the entry already shown does nothing, so repeated taps don't restart the first
        // page; -1 matches no index, which forces a load.
        if(position!=CurrentPosition){
            if(position==0)
            {
                // Marked as loading so that scroll events during the first-page request don't also
                // fetch a page.
                mIsLoadingMore = true;
                // Index 0 is the synthetic all-products entry, which has no apiID, so it asks the
                // shop endpoint with offset 0.
                AlmezoVolleyClient.with(this).getShopProducts(ShopID,true, 0, new AlmezoApiHandler<ProductList>() {
                    @Override
                    public void onSuccess(int statusCode, ProductList response) {
                        // Drops the answer if the user has moved to another entry since the
                        // request; CurrentPosition is assigned right after the request is issued.
                        if(CurrentPosition!=position) return;
                        if (response.items != null) {
                            mProductList.clear();
                            mIsLoadingMore = false;
                            mNoMoreItems = false;
                            // The list was just cleared, so this compares the page size with the
                            // total: count 20 and total 20 ends paging, while count 20 and total
                            // 45 leaves it on.
                            if(mProductList.size()+response.count>=response.total)
                                mNoMoreItems=true;
                            mProductList.addAll(response.items);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        mIsLoadingMore = false;
                        if(CurrentPosition==position){
                            // Forgetting the selection lets a tap on the same entry retry, and
                            // mNoMoreItems stops the scroll listener from paging a list that never
                            // loaded.
                            CurrentPosition=-1;
                            mNoMoreItems=true;
                        }
                        // The fragment may be detached by the time the response arrives, so the
                        // toast needs a context check.
                        if(getContext() != null) {
                            Toast.makeText(getContext(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            else {
                // Unlike the all-products entry, a shelf switch empties the list at once instead
                // of keeping the old products until the response arrives.
                mProductList.clear();
                mAdapter.notifyDataSetChanged();
                mIsLoadingMore = true;
                // A list index maps straight into mShelfList because entry 0 is the synthetic
                // entry and the fetched shelves are appended after it.
                AlmezoVolleyClient.with(this).getShelfProducts(mShelfList.get(position).apiID,0, new AlmezoApiHandler<ProductList>() {
                    @Override
                    public void onSuccess(int statusCode, ProductList response) {
                        if(CurrentPosition!=position) return;

                            if (response.items != null) {
                                mIsLoadingMore = false;
                                mProductList.clear();
                                mNoMoreItems=false;
                                if(mProductList.size()+response.count>=response.total)
                                    mNoMoreItems=true;
                                mProductList.addAll(response.items);
                                mAdapter.notifyDataSetChanged();
                            }
                    }
                    @Override
                    public void onFailure(int statusCode, String response) {
                        mIsLoadingMore = false;
                        if(CurrentPosition==position){
                            CurrentPosition=-1;
                            mNoMoreItems=true;
                        }
                        if(getContext() != null) {
                            Toast.makeText(getContext(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            // Set after issuing the request; the handlers compare against it to tell whether their
            // entry is still the one shown.
            CurrentPosition=position;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Reads the values back after recreation, falling back to the fields set by newInstance.
        if (getArguments() != null) {
            ShopID = getArguments().getString("ShopID", ShopID);
            InChat = getArguments().getString("InChat", InChat);
        }
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_show_commodity,container, false);
        mShelfListView = (ListView) rootView.findViewById(R.id.shelf_list);
        mCommodityListView = (RecyclerView) rootView.findViewById(R.id.commodity_list);
        mCommodityListView.setHasFixedSize(true);
        mCommodityListView.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        mAdapter = new ShopProductsAdapter(mProductList,getActivity());
        mLayoutManager = new LinearLayoutManager(getActivity());
        mCommodityListView.setLayoutManager(mLayoutManager);
        mAdapter.SetItemClickListener(this);
        mCommodityListView.setAdapter(mAdapter);
        mCommodityListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Loads the next page once the last or second-to-last row is visible: with 20
                // rows, index 18 triggers. The flag is set before the call so that further scroll
                // events wait for the response.
                if(lastVisibleItem>=totalItemCount-2&&!mIsLoadingMore&&!mNoMoreItems){
                    mIsLoadingMore = true;
                    LoadMoreFromApi();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        final ShowShelfListAdapter mainShelfAdapter = new ShowShelfListAdapter(getActivity(), mShelfList);
        // The shelf list is rebuilt from scratch, with the synthetic all entry at index 0 and
        // shelves appended when the fetch below succeeds.
        mShelfList.clear();
        Shelf shelf=new Shelf();
        shelf.name="全部";
        mShelfList.add(0,shelf);
        mainShelfAdapter.SelectedItem = 0;
        // Reset to -1 so that ShowCommodity(0) is not skipped as the current selection, even when
        // the view is recreated with an older value.
        CurrentPosition=-1;
        // Products for the all entry are requested before the shelves arrive, so the right list
        // fills without waiting for the shelf fetch.
        ShowCommodity(0);
        mShelfListView.setAdapter(mainShelfAdapter);
        mShelfListView.setDividerHeight(0);
        mShelfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                mCommodityListView.setVisibility(View.VISIBLE);
                // Highlights the tapped row before loading; ShowCommodity ignores the tap when it
                // is the entry already shown.
                mainShelfAdapter.SelectedItem = position;
                mainShelfAdapter.notifyDataSetChanged();
                ShowCommodity(position);
            }
        });
        AlmezoVolleyClient.with(this).getShopShelfs(ShopID,new AlmezoApiHandler<ShelfList>() {
            @Override
            public void onSuccess(int statusCode, ShelfList response) {
                // Shelves are appended after the all entry; on failure only a toast is shown, and
                // the left list keeps just that entry.
                if (response.items != null) {
                    for(int i=0;i<response.items.size();i++)
                        mShelfList.add(response.items.get(i));
                    mainShelfAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(int statusCode, String response) {
                if(getContext() != null) {
                    Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }
    /** 从服务器去取更多的数据*/
    private void LoadMoreFromApi() {
        // Captured so that a response arriving after the user switches entries is ignored instead
        // of being appended to the other entry's list; the caller has already set mIsLoadingMore.
        final int loadPosition=CurrentPosition;
        if (CurrentPosition == 0) {
            // The current size is the offset, so a list of 20 asks for items from 20 onward.
            AlmezoVolleyClient.with(this).getShopProducts(ShopID,true, mProductList.size(), new AlmezoApiHandler<ProductList>() {
                @Override
                public void onSuccess(int statusCode, ProductList response) {
                    if(loadPosition!=CurrentPosition) return;
                    mIsLoadingMore = false;
                    mNoMoreItems = false;
                    // Checked before appending: with 20 shown, count 15 and total 35 gives 35 >=
                    // 35, so paging stops.
                    if(mProductList.size()+response.count>=response.total)
                        mNoMoreItems=true;
                    // An empty page leaves the list unchanged, but the flags have already been
                    // updated.
                    if(response.items.size()==0) return;
                    else {
                        mProductList.addAll(response.items);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                @Override
                public void onFailure(int statusCode, String response) {
                    // mNoMoreItems is left as it was, so the next scroll near the end tries the
                    // same offset again.
                    mIsLoadingMore = false;
                    if(getContext() != null) {
                        Toast.makeText(getContext(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else {
            AlmezoVolleyClient.with(this).getShelfProducts(mShelfList.get(CurrentPosition).apiID,mProductList.size(), new AlmezoApiHandler<ProductList>() {
                @Override
                public void onSuccess(int statusCode, ProductList response) {
                    if(loadPosition!=CurrentPosition) return;
                    mIsLoadingMore = false;
                    mNoMoreItems=false;
                    if(mProductList.size()+response.count>=response.total)
                        mNoMoreItems=true;
                    if(response.items.size()==0) return;
                    else {
                        mProductList.addAll(response.items);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                @Override
                public void onFailure(int statusCode, String response) {
                    mIsLoadingMore = false;
                    if(getContext() != null) {
                        Toast.makeText(getContext(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }
    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the adapter's commodities list, which the adapter was built from.
        Product product = mAdapter.commodities.get(position);
        Intent intent = new Intent("io.almezo.shop.product.detail");
        intent.putExtra("ProductID", product.apiID);
        // Only an exact "Chat" value is passed on to the detail screen; a null InChat is skipped
        // by the check.
        if (InChat!=null&&InChat.equals("Chat"))
            intent.putExtra("InChat","Chat");
        startIntent(intent);
    }
}
