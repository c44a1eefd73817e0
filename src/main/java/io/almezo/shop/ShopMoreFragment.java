/*
 * Shows a filterable, paged list of shops fetched from the shop API, with three drop-down panels
 * for category, distance range and sort order above a pull-to-refresh list. Choosing a filter
 * closes the panels and calls DoRefresh, which fetches the first page again. Scrolling near the
 * end calls LoadMoreFromApi, which appends the next page. The two loaders share mList,
 * mIsLoadingMore, mNoMoreItems and mReloadCount. The reload counter lets a load-more reply that
 * arrives after a newer reload be dropped, so it cannot be added to the new results.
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
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.data.DataStore;
import io.almezo.models.Category;
import io.almezo.models.Shop;
import io.almezo.models.ShopList;
import io.almezo.shop.shared.MySelectorAdapter;
import io.almezo.shop.shared.ShopClickListener;
import io.almezo.shop.shared.ShopListAdapter;
import io.almezo.utils.CategoryUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The list is loaded on first resume and after every filter change or pull-down. Further pages
 * come from the scroll listener, and only one panel is open at a time.
 */
public class ShopMoreFragment extends BaseFragment {

  public static final String TAG = "ShopMoreFragment";

  /**
   * The current category filter. Null means no category filter, which is set by choosing the first
   * main-category entry.
   */
  private Category mCategory;
  /**
   * Backing list shared with mAdapter. Reloads clear and refill it, and load-more appends to it,
   * so its size is the offset for the next page.
   */
  private ArrayList<Shop> mList;
  private HashSet<String> loadedIDs = new HashSet<>();
  private ShopListAdapter mAdapter;
  private RecyclerView mRecyclerView;
  private LinearLayoutManager mLayoutManager;

  /**
   * Set while any fetch is in flight, so the scroll listener does not start a second load-more.
   */
  private boolean mIsLoadingMore = false;
  /**
   * Set when a load-more returns an empty page. It stops further load-more until the next
   * successful reload clears it.
   */
  private boolean mNoMoreItems = false;
  /**
   * Reload generation. ReloadFromApi increments it, and each load-more captures it, so a reply
   * from an older generation can be recognised and ignored.
   */
  private int mReloadCount = 0;
  private SwipeRefreshLayout mAllPostsSwipeRefreshLayout;
  private LinearLayout mAllSelectorsLayout;
  private View mScrum;
  private RelativeLayout mCategorySelector;
  private RelativeLayout mOrderSelector;
  private RelativeLayout mRangeSelector;
  private LinearLayout mCategoryList;
  private ListView mOrderList;
  private ListView mRangeList;
  private TextView mCategorySelectorText;
  private TextView mOrderSelectorText;
  private TextView mRangeSelectorText;
  private ImageView mCategorySelectorImage;
  private ImageView mOrderSelectorImage;
  private ImageView mRangeSelectorImage;
  private ListView mCategoryList1;
  private ListView mCategoryList2;
  private ListView mCategoryList3;
  /**
   * Tracks which drop-down panel is open. HideAllLists clears all three and each Show method sets
   * its own flag.
   */
  private boolean mCategoryVisible;
  private boolean mOrderVisible;
  private boolean mRangeVisible;
  /**
   * Selected sort position. 0 is the default and is sent as no order parameter.
   */
  private int mOrder;
  /**
   * Distance in metres from the range panel. 0 means no range parameter is sent.
   */
  private int mRange;
  private View loading;
  private View rootView;
  private View nothing;

  /**
   * The category id is passed through the arguments bundle so onCreate can look it up again. The
   * id must resolve to a category, because onCreateView reads mCategory's fields without a null
   * check.
   */
  public static ShopMoreFragment newInstance(String categoryID) {
    ShopMoreFragment fragment = new ShopMoreFragment();
    Bundle args = new Bundle();
    args.putString("categoryID", categoryID);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public String getTitle() {
    return "更多";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The key must match the one written in newInstance.
    String categoryID = getArguments().getString("categoryID");
    mCategory = DataStore.from(getActivity()).GetCategory(categoryID);

    mList = new ArrayList<>();
    mAdapter = new ShopListAdapter(mList, getActivity());
    // The adapter starts with a footer. ReloadFromApi later turns it off when the result total is
    // 10 or fewer.
    mAdapter.setHasFooter(true);

    mAdapter.SetItemClickListener(new ShopClickListener(mListener, mAdapter));
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_shop_more, container, false);

    setHasOptionsMenu(true);

    loading = rootView.findViewById(R.id.loading);
    nothing = rootView.findViewById(R.id.nothing);
    mAllSelectorsLayout = (LinearLayout) rootView.findViewById(R.id.all_selectors);

    mScrum = rootView.findViewById(R.id.scrum);

    mCategorySelector = (RelativeLayout) rootView.findViewById(R.id.category_selector);
    mCategorySelectorImage = (ImageView) rootView.findViewById(R.id.category_selector_img);
    mCategorySelectorText = (TextView) rootView.findViewById(R.id.category_selector_text);

    mOrderSelector = (RelativeLayout) rootView.findViewById(R.id.order_selector);
    mOrderSelectorImage = (ImageView) rootView.findViewById(R.id.order_selector_img);
    mOrderSelectorText = (TextView) rootView.findViewById(R.id.order_selector_text);

    mRangeSelector = (RelativeLayout) rootView.findViewById(R.id.range_selector);
    mRangeSelectorImage = (ImageView) rootView.findViewById(R.id.range_selector_img);
    mRangeSelectorText = (TextView) rootView.findViewById(R.id.range_selector_text);

    mCategoryList = (LinearLayout) rootView.findViewById(R.id.category_list);
    mCategoryList1 = (ListView) rootView.findViewById(R.id.category_list_1);
    mCategoryList2 = (ListView) rootView.findViewById(R.id.category_list_2);
    mCategoryList3 = (ListView) rootView.findViewById(R.id.category_list_3);

    // Requires a non-null mCategory, so the starting category must exist in the DataStore.
    mCategorySelectorText.setText(mCategory.displayName);

    final String[] mainCategories = {"全部", "实体店", "阡陌店"};
    final MySelectorAdapter mainCategoryAdapter = new MySelectorAdapter(getActivity(), mainCategories);
    mainCategoryAdapter.SelectedItem = 0;
    mainCategoryAdapter.ChangeBackground = true;
    mCategoryList1.setAdapter(mainCategoryAdapter);
    mCategoryList1.setDividerHeight(0);
    // Only the first entry triggers a refresh, and it clears the category filter. The other two
    // entries only switch which sub-list is visible, and the query runs once a sub-list item is
    // picked.
    mCategoryList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mainCategoryAdapter.SelectedItem = position;
        mainCategoryAdapter.notifyDataSetChanged();

        Log.i("CAT", position + " Clicked");

        if (position == 0) {
          mCategoryList2.setVisibility(View.INVISIBLE);
          mCategoryList3.setVisibility(View.GONE);
          mCategorySelectorText.setText(mainCategories[position]);
          mCategory = null;
          HideAllLists();
          DoRefresh();
        }

        if (position == 1) {
          mCategoryList2.setVisibility(View.VISIBLE);
          mCategoryList3.setVisibility(View.GONE);
        }

        if (position == 2) {
          mCategoryList2.setVisibility(View.GONE);
          mCategoryList3.setVisibility(View.VISIBLE);
        }
      }
    });

    // Builds parallel arrays of names and icons so each index matches the same Category in phys.
    // Item clicks use that index to read phys directly.
    final ArrayList<Category> phys = DataStore.from(getActivity()).GetPhysicalCategories();
    final String[] physicalCategories = new String[phys.size()];
    int[] physIcons = new int[phys.size()];
    for (int i = 0; i < phys.size(); i++) {
      physicalCategories[i] = phys.get(i).displayName;
      physIcons[i] = CategoryUtils.GetIcon(phys.get(i).name);
    }
    final MySelectorAdapter physicalCategoryAdapter = new MySelectorAdapter(getActivity(), physicalCategories, physIcons);
    physicalCategoryAdapter.SelectedItem = -1;
    physicalCategoryAdapter.HasIcon = true;

    final ArrayList<Category> virs = DataStore.from(getActivity()).GetVirtualCategories();
    final String[] virtualCategories = new String[virs.size()];
    int[] virsIcons = new int[virs.size()];
    for (int i = 0; i < virs.size(); i++) {
      virtualCategories[i] = virs.get(i).displayName;
      virsIcons[i] = CategoryUtils.GetIcon(virs.get(i).name);
    }
    final MySelectorAdapter virtualCategoryAdapter = new MySelectorAdapter(getActivity(), virtualCategories, virsIcons);
    virtualCategoryAdapter.SelectedItem = -1;
    virtualCategoryAdapter.HasIcon = true;

    // Marks the starting category in the panel. There is no break, and the virtual loop runs
    // second, so if an apiId appears in both lists the virtual match wins.
    for (int i = 0; i < phys.size(); i++) {
      if (phys.get(i).apiId.equals(mCategory.apiId)) {
        mainCategoryAdapter.SelectedItem = 1;
        physicalCategoryAdapter.SelectedItem = i;
        virtualCategoryAdapter.SelectedItem = -1;
        mCategoryList2.setVisibility(View.VISIBLE);
        mCategoryList3.setVisibility(View.GONE);
      }
    }

    for (int i = 0; i < virs.size(); i++) {
      if (virs.get(i).apiId.equals(mCategory.apiId)) {
        mainCategoryAdapter.SelectedItem = 2;
        physicalCategoryAdapter.SelectedItem = -1;
        virtualCategoryAdapter.SelectedItem = i;
        mCategoryList2.setVisibility(View.GONE);
        mCategoryList3.setVisibility(View.VISIBLE);
      }
    }

    // Picking a physical category clears the virtual selection, so at most one sub-list shows a
    // highlighted item.
    mCategoryList2.setAdapter(physicalCategoryAdapter);
    mCategoryList2.setDividerHeight(0);
    mCategoryList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        physicalCategoryAdapter.SelectedItem = position;
        virtualCategoryAdapter.SelectedItem = -1;
        physicalCategoryAdapter.notifyDataSetChanged();
        mCategorySelectorText.setText(phys.get(position).displayName);
        mCategory = phys.get(position);

        HideAllLists();
        DoRefresh();
      }
    });

    mCategoryList3.setAdapter(virtualCategoryAdapter);
    mCategoryList3.setDividerHeight(0);
    mCategoryList3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        virtualCategoryAdapter.SelectedItem = position;
        physicalCategoryAdapter.SelectedItem = -1;
        virtualCategoryAdapter.notifyDataSetChanged();
        mCategorySelectorText.setText(virs.get(position).displayName);

        mCategory = virs.get(position);

        HideAllLists();
        DoRefresh();
      }
    });

    mRangeList = (ListView) rootView.findViewById(R.id.range_list);
    final String[] rangeOptions = {"附近", "500米", "1000米", "2000米"};
    final MySelectorAdapter rangeAdapter = new MySelectorAdapter(getActivity(), rangeOptions);
    mRangeList.setAdapter(rangeAdapter);
    mRangeList.setDividerHeight(0);
    rangeAdapter.SelectedItem = 0;
    // Maps the clicked position to metres. For example, position 2 sets mRange to 1000, and
    // ReloadFromApi sends it as the string "1000". Position 0 sends nothing.
    mRangeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
          case 0:
            mRange = 0;
            break;
          case 1:
            mRange = 500;
            break;
          case 2:
            mRange = 1000;
            break;
          case 3:
            mRange = 2000;
            break;
        }
        rangeAdapter.SelectedItem = position;
        rangeAdapter.notifyDataSetChanged();
        HideAllLists();
        mRangeSelectorText.setText(rangeOptions[position]);
        DoRefresh();
      }
    });

    mOrderList = (ListView) rootView.findViewById(R.id.order_list);
    final String[] orderOptions = {"综合排序", "人气最高", "距离最近"};
    final MySelectorAdapter orderAdapter = new MySelectorAdapter(getActivity(), orderOptions);
    mOrderList.setAdapter(orderAdapter);
    mOrderList.setDividerHeight(0);
    orderAdapter.SelectedItem = 0;
    mOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The raw position is used as the order value, so order codes follow the order of
        // orderOptions.
        mOrder = position;
        orderAdapter.SelectedItem = position;
        orderAdapter.notifyDataSetChanged();
        HideAllLists();
        mOrderSelectorText.setText(orderOptions[position]);
        DoRefresh();
      }
    });

    // Tapping mScrum, which is shown behind an open panel, closes the panel without changing any
    // filter.
    mScrum.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        HideAllLists();
      }
    });

    // Each selector toggles its own panel. HideAllLists runs first so opening one panel closes any
    // other.
    mCategorySelector.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!mCategoryVisible) {
          HideAllLists();
          ShowCategoryList();
        } else {
          HideAllLists();
        }
      }
    });

    mRangeSelector.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!mRangeVisible) {
          HideAllLists();
          ShowRangeList();
        } else {
          HideAllLists();
        }
      }
    });

    mOrderSelector.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!mOrderVisible) {
          HideAllLists();
          ShowOrderList();
        } else {
          HideAllLists();
        }
      }
    });

    /**
     * Setup the Pull to Refresh listener.
     */
    mAllPostsSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
    mAllPostsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // A pull-down reloads without showing the loading view, because the refresh indicator is
        // already visible.
        ReloadFromApi();
      }
    });

    /*
     * Setup RecyclerView
     */
    mRecyclerView = (RecyclerView) rootView.findViewById(R.id.more_shop_list);
    mRecyclerView.setHasFixedSize(true);
    mLayoutManager = new LinearLayoutManager(getActivity());
    mRecyclerView.setLayoutManager(mLayoutManager);

    // 1 = vertical list orientation
    mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // This fires on every scroll step. The flags below keep it from issuing more than one
        // load-more at a time.
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();

        Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);

        // Starts loading once the last visible position is within two of the end. For example,
        // with 10 items, reaching position 8 gives 8 >= 8 and triggers a fetch.
        if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
          mAdapter.setFooterVisible(true);
          mIsLoadingMore = true;
          LoadMoreFromApi();
        }

        super.onScrolled(recyclerView, dx, dy);
      }
    });

    return rootView;
  }

  /**
   * Entry point for filter changes. It shows the full-screen loading view and then starts a
   * first-page reload.
   */
  public void DoRefresh() {
    loading.setVisibility(View.VISIBLE);
    ReloadFromApi();
  }

  private void ReloadFromApi() {
    // Holds off the scroll listener's load-more until this page arrives, so it is not listed twice.
    mIsLoadingMore = true;
    // Increments before the request, so any load-more already in flight sees a different count
    // when it returns and drops its page.
    mReloadCount++;
    nothing.setVisibility(View.GONE);
    // Jumps to the top so the new first page is not shown from an old scroll position.
    mLayoutManager.scrollToPosition(0);

    String categoryName = null;
    if (mCategory != null) {
      categoryName = mCategory.name;
    }

    String range = null;
    if (mRange > 0) {
      range = mRange + "";
    }

    String order = null;
    if (mOrder > 0) {
      order = mOrder + "";
    }

    // Offset 0 requests the first page. Null arguments leave that filter out.
    AlmezoVolleyClient.with(this).getShops(categoryName, range, order, 0, new AlmezoApiHandler<ShopList>() {
      @Override
      public void onSuccess(int statusCode, ShopList response) {
        mAllPostsSwipeRefreshLayout.setRefreshing(false);
        loading.setVisibility(View.GONE);
        mIsLoadingMore = false;

        // A new result set can have more pages again, so the end-of-list state is cleared.
        mNoMoreItems = false;
        mAdapter.setNoMoreItems(false);
        mAdapter.setFooterVisible(false);

        // A total of 10 or fewer gets no footer, so no loading row is shown under a result that
        // fits in one page.
        if (response.total <= 10) {
          mAdapter.setHasFooter(false);
        } else {
          mAdapter.setHasFooter(true);
        }

        // Replaces the whole list. On failure below, the old list stays on screen.
        mList.clear();
        for (int i = 0; i < response.items.size(); i++) {
          Shop shop = response.items.get(i);
          mList.add(shop);
        }

        if (mList.size() == 0) {
          nothing.setVisibility(View.VISIBLE);
        }


        mAdapter.notifyDataSetChanged();
      }

      // Failure only resets the loading state and shows a toast, and the current list is kept.
      @Override
      public void onFailure(int statusCode, String response) {
        mAllPostsSwipeRefreshLayout.setRefreshing(false);
        loading.setVisibility(View.GONE);
        mIsLoadingMore = false;
        if (getContext() != null) {
          Toast.makeText(getContext(), "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Called only from the scroll listener after it has set mIsLoadingMore. The offset is the number
   * of shops already listed.
   */
  private void LoadMoreFromApi() {
    nothing.setVisibility(View.GONE);

    String categoryName = null;
    if (mCategory != null) {
      categoryName = mCategory.name;
    }

    String range = null;
    if (mRange > 0) {
      range = mRange + "";
    }

    String order = null;
    if (mOrder > 0) {
      order = mOrder + "";
    }

    // Captured so both callbacks can tell whether a reload happened while this request was in
    // flight.
    final int reloadCount = mReloadCount;
    AlmezoVolleyClient.with(this).getShops(categoryName, range, order, mList.size(), new AlmezoApiHandler<ShopList>() {
      @Override
      public void onSuccess(int statusCode, ShopList response) {
        // A page requested before the latest reload belongs to the old filter and offset.
        if (reloadCount != mReloadCount) {
          return;
        }
        mAllPostsSwipeRefreshLayout.setRefreshing(false);
        loading.setVisibility(View.GONE);
        mIsLoadingMore = false;

        // New rows are inserted after the existing ones. For example, with 10 shops and a 5-item
        // page, notifyItemInserted is called for positions 10 to 14.
        int currentCount = mList.size();
        // An empty page marks the end, so the scroll listener stops fetching until the next
        // reload.
        if (response.items.size() == 0) {
          mNoMoreItems = true;
          mAdapter.setNoMoreItems(mNoMoreItems);
        } else {
          for (int i = 0; i < response.items.size(); i++) {
            Shop shop = response.items.get(i);

            mList.add(shop);
            mAdapter.notifyItemInserted(i + currentCount);
          }
        }

        if (mList.size() == 0) {
          nothing.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onFailure(int statusCode, String response) {
        // Resets the loading state only if no reload started meanwhile. Otherwise mIsLoadingMore
        // belongs to the newer reload and must stay set.
        if (reloadCount == mReloadCount) {
          mIsLoadingMore = false;
          mAdapter.setFooterVisible(false);
        }
        if (getContext() != null) {
          Toast.makeText(getContext(), "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Closes every panel and resets all arrows. It also hides the empty-result view, which a reload
   * shows again if the new result is empty.
   */
  private void HideAllLists() {

    nothing.setVisibility(View.GONE);

    mCategoryVisible = false;
    mOrderVisible = false;
    mRangeVisible = false;

    mScrum.setVisibility(View.INVISIBLE);
    mCategoryList.setVisibility(View.INVISIBLE);
    mOrderList.setVisibility(View.INVISIBLE);
    mRangeList.setVisibility(View.INVISIBLE);

    mCategorySelectorImage.setImageResource(R.drawable.ic_expand_more_grey600_24dp);
    mOrderSelectorImage.setImageResource(R.drawable.ic_expand_more_grey600_24dp);
    mRangeSelectorImage.setImageResource(R.drawable.ic_expand_more_grey600_24dp);
  }

  private void ShowCategoryList() {
    mCategoryVisible = true;

    mScrum.setVisibility(View.VISIBLE);
    mCategoryList.setVisibility(View.VISIBLE);

    // The panel slides down from its own height above its position to its resting place over 300
    // ms.
    int height = mCategoryList.getHeight();
    TranslateAnimation anim = new TranslateAnimation(0, 0, -height, 0);
    anim.setDuration(300);
    anim.setInterpolator(getActivity(), android.R.interpolator.accelerate_decelerate);
    mCategoryList.startAnimation(anim);

    mCategorySelectorImage.setImageResource(R.drawable.ic_expand_less_grey600_24dp);
  }

  /**
   * Works the same way as ShowCategoryList, applied to the order panel.
   */
  private void ShowOrderList() {
    mOrderVisible = true;

    mScrum.setVisibility(View.VISIBLE);
    mOrderList.setVisibility(View.VISIBLE);

    int height = mOrderList.getHeight();
    TranslateAnimation anim = new TranslateAnimation(0, 0, -height, 0);
    anim.setDuration(300);
    anim.setInterpolator(getActivity(), android.R.interpolator.accelerate_decelerate);
    mOrderList.startAnimation(anim);

    mOrderSelectorImage.setImageResource(R.drawable.ic_expand_less_grey600_24dp);
  }

  /**
   * Works the same way as ShowCategoryList, applied to the range panel.
   */
  private void ShowRangeList() {
    mRangeVisible = true;

    mScrum.setVisibility(View.VISIBLE);
    mRangeList.setVisibility(View.VISIBLE);

    int height = mRangeList.getHeight();
    TranslateAnimation anim = new TranslateAnimation(0, 0, -height, 0);
    anim.setDuration(300);
    anim.setInterpolator(getActivity(), android.R.interpolator.accelerate_decelerate);
    mRangeList.startAnimation(anim);

    mRangeSelectorImage.setImageResource(R.drawable.ic_expand_less_grey600_24dp);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Loads only when nothing is listed yet, so returning to the fragment keeps the current
    // results and scroll position.
    if (mList.size() == 0) {
      loading.setVisibility(View.VISIBLE);
      ReloadFromApi();
    }
  }
}
