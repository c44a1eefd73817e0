/*
 * Shows a scrolling list of posts near the landmark in AppState.LandmarkID, filtered by three
 * drop-down selectors for category, range and sort order. onCreateView wires the selectors.
 * Picking a final option updates mCategory, mRange or mOrder, closes the drop-downs and calls
 * DoRefresh, which fetches the first page through GetMorePostsTask. A successful refresh replaces
 * mList, rewrites the cached discovery rows in DataStore and resets paging, and scrolling near the
 * end appends further pages starting at an offset equal to the current list size. On resume,
 * cached rows are shown first and a network refresh then replaces them.
 */
package io.almezo.post;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.FragmentListener;
import io.almezo.data.DataStore;
import io.almezo.data.PostDiscoveryDao;
import io.almezo.models.Category;
import io.almezo.models.Post;
import io.almezo.models.PostDiscovery;
import io.almezo.models.PostList;
import io.almezo.post.async.GetMorePostsTask;
import io.almezo.post.shared.PostClickListener;
import io.almezo.post.shared.PostListAdapter;
import io.almezo.utils.CategoryUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The hosting activity must implement FragmentListener, and onAttach throws if it does not.
 */
public class PostDiscoveryFragment extends Fragment {
    /**
     * Used as the log tag and also passed as the identifier in onFragmentResumed.
     */
    public static final String TAG = "PostDiscoveryFragment";

    private FragmentListener mListener;

    /**
     * These flags track which drop-down is open. HideAllLists clears all three and each Show
     * method sets only its own, so after a selector tap at most one is true.
     */
    private boolean mCategoryVisible = false;
    private boolean mOrderVisible = false;
    private boolean mRangeVisible = false;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private PostClickListener mPostClickListener;

    private View mLoadingView;
    private View mNothingView;
    private LinearLayout mAllSelectorsLayout;


    /**
     * Shown together with any open drop-down and hidden with them. A tap on it closes every list.
     */
    private View mScrum;

    private RelativeLayout mCategorySelector;
    private ImageView mCategorySelectorImage;
    private TextView mCategorySelectorText;

    private ListView mCategoryList1;
    private ListView mCategoryList2;
    private ListView mCategoryList3;

    private LinearLayout mCategoryList;

    private RelativeLayout mOrderSelector;
    private ImageView mOrderSelectorImage;
    private TextView mOrderSelectorText;

    private ListView mOrderList;

    private RelativeLayout mRangeSelector;
    private ImageView mRangeSelectorImage;
    private TextView mRangeSelectorText;

    private ListView mRangeList;

    /**
     * A null value means no category filter, and RefreshAll and LoadMoreFromApi then pass a null
     * category to the task.
     */
    private Category mCategory;
    /**
     * Holds 0 for the first range option and otherwise 500, 1000 or 2000, as set by the range list
     * handler.
     */
    private int mRange;
    /**
     * Holds the row index of the chosen order option (0 to 4), passed to the task unchanged; the
     * default 0 matches the first highlighted row.
     */
    private int mOrder;
    /**
     * Set before a load-more task starts and cleared when it returns, so the scroll listener
     * starts at most one load-more at a time.
     */
    private boolean mIsLoadingMore;
    /**
     * Set when a load-more page comes back empty. Only a successful RefreshAll clears it, so
     * paging stays stopped until the next refresh.
     */
    private boolean mNoMoreItems;
    /**
     * RefreshAll bumps this counter each time it runs. Example: a load-more captures 3, the user
     * picks a new category, RefreshAll makes it 4, and the page that returns is dropped because 3
     * != 4.
     */
    private int mReloadCount;

    /**
     * The same ArrayList instance is handed to the adapter and to the click listener, so the code
     * clears and refills it rather than reassigning it, and each change must be followed by an
     * adapter notification.
     */
    private ArrayList<Post> mList;
    private PostListAdapter mAdapter;
    /**
     * Created in onCreateView. LoadFromDb reads through it from onResume, which the lifecycle runs
     * after the view is created.
     */
    private PostDiscoveryDao mDiscoveryDao;
    private HashSet<String> loadedIDs;

    /**
     * No argument Bundle is set, so every filter starts at its field default.
     */
    public static PostDiscoveryFragment newInstance() {
        PostDiscoveryFragment fragment = new PostDiscoveryFragment();
        return fragment;
    }

    /**
     * The list, adapter and click listener are built once per fragment instance and survive view
     * recreation. onAttach runs before onCreate, so mListener is already set when
     * PostClickListener receives it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        loadedIDs = new HashSet<>();
        mList = new ArrayList<>();
        mAdapter = new PostListAdapter(this, mList);
        mPostClickListener = new PostClickListener(this, mList, mAdapter, mListener);
        mAdapter.setItemClickListener(mPostClickListener);
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment.
     */
    public PostDiscoveryFragment() {
    }

    /**
     * Inflates the layout, binds every view and installs the handlers for the selectors, the
     * overlay and the post list. It starts no loading itself; onResume does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_post_discovery, container, false);

        setHasOptionsMenu(true);

        mDiscoveryDao = new PostDiscoveryDao(getActivity());

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // A swipe calls RefreshAll directly and skips the loading view, because the swipe spinner
        // is already showing. The task callbacks stop the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshAll();
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());

        mLoadingView = rootView.findViewById(R.id.loading);
        mNothingView = rootView.findViewById(R.id.nothing);
        mAllSelectorsLayout = (LinearLayout)rootView.findViewById(R.id.all_selectors);

        mScrum = rootView.findViewById(R.id.scrum);

        mCategorySelector = (RelativeLayout) rootView.findViewById(R.id.category_selector);
        mCategorySelectorImage = (ImageView)rootView.findViewById(R.id.category_selector_img);
        mCategorySelectorText = (TextView)rootView.findViewById(R.id.category_selector_text);

        mOrderSelector = (RelativeLayout) rootView.findViewById(R.id.order_selector);
        mOrderSelectorImage = (ImageView)rootView.findViewById(R.id.order_selector_img);
        mOrderSelectorText = (TextView)rootView.findViewById(R.id.order_selector_text);

        mRangeSelector = (RelativeLayout) rootView.findViewById(R.id.range_selector);
        mRangeSelectorImage = (ImageView)rootView.findViewById(R.id.range_selector_img);
        mRangeSelectorText = (TextView)rootView.findViewById(R.id.range_selector_text);

        //Category List
        mCategoryList = (LinearLayout) rootView.findViewById(R.id.category_list);
        mCategoryList1 = (ListView)rootView.findViewById(R.id.category_list_1);
        mCategoryList2 = (ListView)rootView.findViewById(R.id.category_list_2);
        mCategoryList3 = (ListView)rootView.findViewById(R.id.category_list_3);
        // There are three fixed top-level rows: index 0 clears the category, index 1 reveals the
        // physical sub-list and index 2 reveals the virtual sub-list.
        final String[] mainCategories = new String[3];
        mainCategories[0] = "全部类型";
        mainCategories[1] = "实体店";
        mainCategories[2] = "阡陌店";

        final MySelectorAdapter mainCategoryAdapter = new MySelectorAdapter(getActivity(),mainCategories);
        mainCategoryAdapter.SelectedItem = 0;
        mainCategoryAdapter.ChangeBackground = true;
        mCategoryList1.setAdapter(mainCategoryAdapter);
        mCategoryList1.setDividerHeight(0);

        mCategoryList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mainCategoryAdapter.SelectedItem = position;
                mainCategoryAdapter.notifyDataSetChanged();

                Log.i("CAT", position + " Clicked");

                // Only row 0 refreshes at once. Rows 1 and 2 just swap which sub-list is visible
                // and wait for a pick there, leaving mCategory and the selector text unchanged.
                if (position == 0) {
                    mCategory = null;
                    mCategoryList2.setVisibility(View.INVISIBLE);
                    mCategoryList3.setVisibility(View.GONE);
                    mCategorySelectorText.setText(mainCategories[position]);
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

        //Physical Category
        final ArrayList<Category> phys = DataStore.from(getActivity()).GetPhysicalCategories();
        // Names and icons are filled at the same index as phys, so a row position maps straight
        // back to phys.get(position) in the click handler.
        final String[] physicalCategories = new String[phys.size()];
        int[] physIcons = new int[phys.size()];
        for (int i = 0; i < phys.size(); i++) {
            physicalCategories[i] = phys.get(i).displayName;
            physIcons[i] = CategoryUtils.GetIcon(phys.get(i).name);
        }

        final MySelectorAdapter physicalCategoryAdapter = new MySelectorAdapter(getActivity(),physicalCategories,physIcons);
        // Set to -1 so no row of the sub-list carries a selection until the user picks one.
        physicalCategoryAdapter.SelectedItem = -1;
        physicalCategoryAdapter.HasIcon = true;

        //Virtual Category
        final ArrayList<Category> virs = DataStore.from(getActivity()).GetVirtualCategories();
        final String[] virtualCategories = new String[virs.size()];
        int[] virsIcons = new int[virs.size()];
        for (int i = 0; i < virs.size(); i++) {
            virtualCategories[i] = virs.get(i).displayName;
            virsIcons[i] = CategoryUtils.GetIcon(virs.get(i).name);
        }

        final MySelectorAdapter virtualCategoryAdapter = new MySelectorAdapter(getActivity(),virtualCategories,virsIcons);
        virtualCategoryAdapter.SelectedItem = -1;
        virtualCategoryAdapter.HasIcon = true;

        mCategoryList2.setAdapter(physicalCategoryAdapter);
        mCategoryList2.setDividerHeight(0);
        mCategoryList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking here resets the virtual list's marker to -1, so only one category across
                // both sub-lists holds a selection. The virtual handler below does the same in
                // reverse.
                physicalCategoryAdapter.SelectedItem = position;
                virtualCategoryAdapter.SelectedItem = -1;

                physicalCategoryAdapter.notifyDataSetChanged();
                virtualCategoryAdapter.notifyDataSetChanged();

                // Position indexes phys directly, which relies on the adapter rows matching the
                // array built above.
                mCategory = phys.get(position);
                mCategorySelectorText.setText(mCategory.displayName);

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
                physicalCategoryAdapter.notifyDataSetChanged();
                virtualCategoryAdapter.notifyDataSetChanged();

                mCategory = virs.get(position);
                mCategorySelectorText.setText(mCategory.displayName);

                HideAllLists();
                DoRefresh();
            }
        });

        //Range List
        mRangeList = (ListView)rootView.findViewById(R.id.range_list);
        // These four rows map to radius values in the switch below, by position.
        final String[] rangeOptions = new String[4];
        rangeOptions[0] = "附近";
        rangeOptions[1] = "500m";
        rangeOptions[2] = "1000m";
        rangeOptions[3] = "2000m";
        final MySelectorAdapter rangeAdapter = new MySelectorAdapter(getActivity(),rangeOptions);
        mRangeList.setAdapter(rangeAdapter);
        mRangeList.setDividerHeight(0);
        rangeAdapter.SelectedItem = 0;
        mRangeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Example: row 2 sets mRange to 1000. Any position outside 0 to 3 would leave
                // mRange unchanged, and the list has only four rows.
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

        //Order List
        mOrderList = (ListView)rootView.findViewById(R.id.order_list);
        // The order filter is the row index itself, so the order of these entries defines the
        // values that are sent.
        final String[] orderOptions = new String[5];
        orderOptions[0] = "智能";
        orderOptions[1] = "最新发布";
        orderOptions[2] = "关注最多";
        orderOptions[3] = "距离最近";
        orderOptions[4] = "好评最多";
        final MySelectorAdapter orderAdapter = new MySelectorAdapter(getActivity(),orderOptions);
        mOrderList.setAdapter(orderAdapter);
        mOrderList.setDividerHeight(0);
        orderAdapter.SelectedItem = 0;
        mOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Kept in step with orderAdapter.SelectedItem so the highlighted row matches the
                // value sent to the task.
                mOrder = position;
                orderAdapter.SelectedItem = position;
                orderAdapter.notifyDataSetChanged();

                HideAllLists();
                mOrderSelectorText.setText(orderOptions[position]);

                DoRefresh();
            }
        });

        //Set Event
        mScrum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay closes whatever drop-down is open without changing any
                // filter.
                HideAllLists();
            }
        });

        mCategorySelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding every list before showing this one keeps only one drop-down open, and a
                // second tap on the same selector just closes it. The range and order selectors
                // follow the same pattern.
                if  (!mCategoryVisible) {
                    HideAllLists();
                    ShowCategoryList();
                }
                else {
                    HideAllLists();
                }
            }
        });

        mRangeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if  (!mRangeVisible) {
                    HideAllLists();
                    ShowRangeList();
                }
                else {
                    HideAllLists();
                }
            }
        });

        mOrderSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if  (!mOrderVisible) {
                    HideAllLists();
                    ShowOrderList();
                }
                else {
                    HideAllLists();
                }
            }
        });

        //Post List
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.post_list);
        // The adapter changes contents only through notify calls on the same RecyclerView, which
        // setHasFixedSize assumes will not resize the view itself.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);

        // Starts a page fetch when the last visible row is within two of the end. Example: with 10
        // items, last visible index 8 satisfies 8 >= 10 - 2 and triggers LoadMoreFromApi.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // The two flags block a second request while one is in flight and stop requests
                // after an empty page.
                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
                    mIsLoadingMore = true;
                    LoadMoreFromApi();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        return rootView;
    }

    /**
     * Shows the full-screen loading view first because these refreshes come from selector picks,
     * not from a swipe. RefreshAll's callback hides it again.
     */
    public void DoRefresh() {

        mLoadingView.setVisibility(View.VISIBLE);
        RefreshAll();
    }

    /**
     * Fills mList from up to 10 cached discovery rows for the current landmark, resolving each to
     * a stored Post. This path involves no network.
     */
    private void LoadFromDb() {

        ArrayList<io.almezo.models.PostDiscovery>list =  mDiscoveryDao.GetWithLimit(AppState.LandmarkID, 10);
        // With no cached rows, it falls back to a network refresh instead of showing an empty
        // list.
        if (list.size() == 0) {
            RefreshAll();
        } else {
            // Cleared only when cached rows exist, so an empty cache leaves the current list on
            // screen until RefreshAll's result arrives.
            mList.clear();
            DataStore store = DataStore.from(getActivity());

            for (io.almezo.models.PostDiscovery p:list) {
                Log.v(TAG,  "Discovery: " + p.PostID + "," );
                Post post = store.GetPost(p.PostID);

                // Discovery rows whose post is missing from DataStore are skipped, so fewer than
                // the returned count may be shown.
                if (post != null) {
                    Log.v(TAG,  "Post: " + post.ShopID + "," + post.shop );
                    mList.add(post);
                }
            }

            mAdapter.notifyDataSetChanged();
            mSwipeRefreshLayout.setRefreshing(false);
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the first page for the current filters and replaces mList with it. Incrementing
     * mReloadCount invalidates any load-more already in flight.
     */
    private void RefreshAll() {
        mReloadCount++;
        // Jumps to the top so the user sees the new first page instead of a stale scroll position.
        mLayoutManager.scrollToPosition(0);

        String category = null;
        if (mCategory != null) {
            category = mCategory.name;
        }

        // The task gets no offset here, unlike LoadMoreFromApi, which passes mList.size().
        GetMorePostsTask task = GetMorePostsTask.with(getActivity())
                .near(AppState.LandmarkID)
                .category(category)
                .range(mRange)
                .order(mOrder);

        task.setAsyncTaskListener(new AsyncTaskListener<PostList>() {
            @Override
            public void onPostExecute(PostList result) {

                // The fragment may be detached by the time the task finishes. Returning early
                // avoids touching a null activity.
                if (getActivity() == null) {
                    return;
                }
                // On failure the old list and cache stay in place; only the spinner and loading
                // view are cleared and a toast is shown.
                if (result == null) {
                    Log.e(TAG, "获取数据失败，请重试");
                    mSwipeRefreshLayout.setRefreshing(false);
                    mLoadingView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                } else {

                    // The cached discovery rows for this landmark are deleted and rewritten from
                    // this page, so the next LoadFromDb shows these posts.
                    mList.clear();
                    DataStore.from(getActivity()).DeleteDiscovery(AppState.LandmarkID);
                    mSwipeRefreshLayout.setRefreshing(false);
                    mLoadingView.setVisibility(View.GONE);
                    // Re-enables paging that an earlier empty page had stopped.
                    mNoMoreItems = false;
                    for (int i = 0; i < result.items.size(); i++) {
                        Post post = result.items.get(i);
                        DataStore.from(getActivity()).StoreDiscovery(AppState.LandmarkID,post);
                        mList.add(post);
                    }

                    // The empty-state view shows only after a successful refresh returns zero
                    // posts. Opening any drop-down hides it again.
                    if (mList.size() == 0) {
                        mNothingView.setVisibility(View.VISIBLE);
                    } else {
                        mNothingView.setVisibility(View.GONE);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // Runs on the thread pool so this request is not queued behind tasks started with
        // execute(), which share AsyncTask's serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
    }

    /**
     * Requests the next page, using the current list size as the offset, and appends the results.
     * It does not check mReloadCount before starting, only when the result arrives.
     */
    private void LoadMoreFromApi() {
        Log.i(TAG, "Loading More: " + mList.size());

        String category = null;
        if (mCategory != null) {
            category = mCategory.name;
        }

        // Example: with 20 posts shown, the offset is 20, so the server is asked for posts after
        // the first 20.
        GetMorePostsTask task = GetMorePostsTask.with(getActivity())
                .near(AppState.LandmarkID)
                .category(category)
                .range(mRange)
                .order(mOrder)
                .offset(mList.size());

        // Captured so the callback can tell whether a refresh happened while this request was
        // running.
        final int reloadCount = mReloadCount;
        task.setAsyncTaskListener(new AsyncTaskListener<PostList>() {
            @Override
            public void onPostExecute(PostList result) {

                // Clearing mIsLoadingMore while leaving mNoMoreItems unset lets the next scroll
                // retry the same offset.
                if (result == null) {
                    mIsLoadingMore = false;
                    if (getActivity() != null) Toast.makeText(getActivity(), "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    // A page requested before the latest refresh belongs to the old filter.
                    if (reloadCount != mReloadCount) {
                        mIsLoadingMore = false;
                        return;
                    }

                    mSwipeRefreshLayout.setRefreshing(false);
                    mLoadingView.setVisibility(View.GONE);
                    mIsLoadingMore = false;

                    // Example: with currentCount 10 and 3 new posts, items are inserted at
                    // positions 10, 11 and 12, one notify per item.
                    int currentCount = mList.size();
                    // An empty page marks the end of results. No further load-more starts until
                    // RefreshAll resets mNoMoreItems.
                    if (result.items.size() == 0) {
                        mNoMoreItems = true;
                    } else {

                        for (int i = 0; i < result.items.size(); i++) {
                            Post post = result.items.get(i);
                            DataStore.from(getActivity()).StoreDiscovery(AppState.LandmarkID,post);
                            mList.add(post);
                            mAdapter.notifyItemInserted(i + currentCount);
                        }
                    }
                }
            }
        });

        // This uses execute() rather than the thread pool, so it runs on AsyncTask's default
        // serial executor.
        task.execute(new String[] {});

    }

    /**
     * Closes every drop-down and the overlay and resets all three arrows. INVISIBLE rather than
     * GONE keeps the lists laid out, so getHeight in the Show methods returns their real height.
     */
    private void HideAllLists() {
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

    /**
     * Opens the category drop-down over the overlay, sliding it down from one list height above
     * its resting place over 300 ms, and flips its arrow. ShowOrderList and ShowRangeList do the
     * same for their lists.
     */
    private void ShowCategoryList() {
        mNothingView.setVisibility(View.GONE);
        mCategoryVisible = true;
        mScrum.setVisibility(View.VISIBLE);
        mCategoryList.setVisibility(View.VISIBLE);
        // A view that has never been laid out reports 0, in which case the slide has no visible
        // movement.
        int height = mCategoryList.getHeight();
        TranslateAnimation anim = new TranslateAnimation(0, 0, -height, 0);
        anim.setDuration(300);
        anim.setInterpolator(getActivity(), android.R.interpolator.accelerate_decelerate);
        mCategoryList.startAnimation(anim);

        mCategorySelectorImage.setImageResource(R.drawable.ic_expand_less_grey600_24dp);
    }

    private void ShowOrderList() {
        mNothingView.setVisibility(View.GONE);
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

    private void ShowRangeList() {
        mNothingView.setVisibility(View.GONE);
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


    /**
     * Casts the activity to FragmentListener and reports the attach under the name
     * "DiscoverFragment", which differs from TAG. Any activity that does not implement the
     * interface causes a ClassCastException whose message names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach");
        super.onAttach(activity);
        try {
            mListener = (FragmentListener) activity;
            mListener.onFragmentAttached("DiscoverFragment");
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement FragmentListener");
        }
    }

    @Override
    public void onDetach() {
        Log.v(TAG, "onDetach");
        super.onDetach();
        // Cleared so no callback reaches a detached activity. onResume checks it for null before
        // use.
        mListener = null;
    }

    /**
     * On every resume it notifies the listener, shows cached posts, then starts a network refresh
     * whose result replaces them.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        if (mListener != null) {
            mListener.onFragmentResumed(TAG, null);
        }

        // Runs before RefreshAll so cached content is on screen while the network request is
        // pending.
        LoadFromDb();
        RefreshAll();
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        super.onDestroy();
    }

}
