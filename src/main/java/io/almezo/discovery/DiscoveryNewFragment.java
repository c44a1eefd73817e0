/*
 * Runs the discovery home screen: an ad banner that advances on a timer, a grid of up to eight
 * favourite shops and a paged list of recommended shops, all inside one NestedScrollView. getData
 * starts independent requests, and each callback refills a field list and then notifies its
 * adapter or rebuilds the banner. Scrolling near the bottom asks for the next recommend page,
 * guarded by mIsLoadingMore and mNoMoreItems. Pull-to-refresh and a returned address choice reload
 * that list from offset zero. The banner timer posts ticks to myHandler, which moves the shared
 * index; onPause stops the timer and onResume restarts it when ads are held.
 */
package io.almezo.discovery;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.data.ConversationDao;
import io.almezo.data.DataStore;
import io.almezo.models.Ad;
import io.almezo.models.AdList;
import io.almezo.models.Category;
import io.almezo.models.CategoryList;
import io.almezo.models.NewRecommendShop;
import io.almezo.models.NewRecommendShopList;
import io.almezo.models.Shop;
import io.almezo.models.ShopNewFav;
import io.almezo.models.ShopNewFavList;
import io.almezo.models.User;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DiscoveryNewFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {
    public static final String TAG = "DiscoveryNewFragment";
    public static final String NAMESPACE = "io.almezo.discovery";

    public static final String ACTION_MESSAGES = NAMESPACE + ".messages";
    public static final String ACTION_NEARBY = NAMESPACE + ".nearby";
    public final static String ACTION_SCAN = NAMESPACE + ".scan";
    public static final String ACTION_APPLY = NAMESPACE + ".apply";
    public static final String ACTION_MAP = NAMESPACE + ".map";
    public static final String ACTION_SHOP = NAMESPACE + ".shop";
    public static final String ACTION_PRODUCT = NAMESPACE + ".product";
    public static final String ACTION_POST = NAMESPACE + ".post";
    public static final String ACTION_DETAIL = "io.almezo.discover.detail";
    public static final String ACTION_SEARCH = NAMESPACE + ".search";
    public static final String ACTION_FAV = NAMESPACE + ".fav";
    public static final String ACTION_AD = NAMESPACE + ".ad";

    public static final String ACTION_SELECT_ADDRESS = NAMESPACE + ".selectAddress";
    /**
     * Request code that onActivityResult matches to reload recommendations after an address is
     * picked.
     */
    private static final int RC_SELECT_ADDRESS = 1205;

    /**
     * Builds the fragment with an empty argument bundle; getArguments is never read in this class.
     */
    public static DiscoveryNewFragment newInstance() {
        DiscoveryNewFragment fragment = new DiscoveryNewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    private ViewGroup mAddressSelector;
    private TextView mAddressName;
    private View mActionScan;
    private View mSearchField;
    private View mScanButton;
    private View mApplyButton;
    private View mFavButton;
    private View mMapButton;
    private View mNearbyButton;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mMessageButton;
    private View mRecommendTop;
    private View mMyVip;
    private RecyclerView mFavList;
    private RecyclerView mRecommendList;
    private DiscoveryFavAdapter mFavAdapter;
    private DiscoverRecommendAdapter mRecommendAdapter;
    private NestedScrollView mScrollView;

    //实体类list
    private ArrayList<ShopNewFav> mFavShops = new ArrayList<>();
    /**
     * Recommended shops in page order; its size is the offset for the next request that is not
     * forced.
     */
    private ArrayList<NewRecommendShop> mRecommendShops = new ArrayList<>();
    /**
     * Ads from the last successful answer; showAdvertise and onItemClick index into it by page.
     */
    private ArrayList<Ad> mAds = new ArrayList<>();
    private ConversationDao mConversationDao;

    //广告view
    private View mAdView;
    private DiscoveryAdPager mAdPager;
    private LinearLayout mAdTipLayout;
    /**
     * Daemon timer that drives the banner; onPause cancels it and drops both references, since a
     * cancelled Timer accepts no new tasks.
     */
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Kept so showAdvertise can remove the previous listener before adding a new one, leaving a
     * single listener on the pager.
     */
    private ViewPager.OnPageChangeListener mAdPageListener;

    /**
     * Set only after a successful category answer, so a failed request is retried on the next
     * getData.
     */
    private boolean hasGotCategory = false;
    /**
     * Allows only one recommend request at a time. It is set before the request and cleared when
     * the answer arrives.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set once the list holds the server's total or an empty page arrives. A forced refresh resets it.
     */
    private boolean mNoMoreItems = false;

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean shouldShowTabBar() {
        return true;
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters receive mFavShops and mRecommendShops, which the request callbacks later
        // clear and refill before notifying them.
        mFavAdapter = new DiscoveryFavAdapter(getContext(), mFavShops);
        mRecommendAdapter = new DiscoverRecommendAdapter(getContext(), mRecommendShops);
    }

    public DiscoveryNewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discovery_new, container, false);
        mConversationDao = new ConversationDao(getActivity());
        // The fields read by attachEventListeners are assigned here, so swapping these two calls
        // would register listeners on null views.
        bindViews(rootView);
        attachEventListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        mAddressSelector = (ViewGroup) rootView.findViewById(R.id.address_selector);
        mAddressName = (TextView) rootView.findViewById(R.id.address_name);
        mActionScan = rootView.findViewById(R.id.action_scan);
        mSearchField = rootView.findViewById(R.id.search_field);
        mScanButton = rootView.findViewById(R.id.scan_btn);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mMessageButton = rootView.findViewById(R.id.message_btn);
        mRecommendTop = rootView.findViewById(R.id.recommend_list_top);
        mMyVip = rootView.findViewById(R.id.my_vip);
        mMapButton = rootView.findViewById(R.id.map_btn);
        mNearbyButton = rootView.findViewById(R.id.nearby_btn);
        mFavList = (RecyclerView) rootView.findViewById(R.id.list1);
        mRecommendList = (RecyclerView) rootView.findViewById(R.id.list2);
        mAdView = rootView.findViewById(R.id.banner);
        mAdPager = (DiscoveryAdPager) rootView.findViewById(R.id.ad_pager);
        mAdTipLayout = (LinearLayout)rootView.findViewById(R.id.ad_pager_tip);
        mScrollView = (NestedScrollView)rootView.findViewById(R.id.scroll_view);
        setupViews();
    }


    /**
     * Banner page to show. It is only written on the main thread, by timer ticks and the page
     * change listener.
     */
    private int index = 0;
    /**
     * Handles each timer tick on the thread whose Looper the handler was created with, so the
     * pager is moved there rather than on the timer's thread; msg.arg1 carries the page count to
     * wrap at.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            index++;
            // index advances before the wrap check, so with a single ad it goes from 0 to 1 and
            // straight back to 0.
            if(index >= msg.arg1)
                index = 0;
            Log.i("timer:", ""+index);
            if(index <= mAds.size()) {
                //切换当前显示的图片
                mAdPager.setCurrentItem(index);
            }
        };
    };

    //切换当前显示的图片
    private void initTimer(final int total) {//每5秒钟切换一张图片

        // Restarts from the first page, matching the dot row that showAdvertise resets to its
        // first dot.
        index = 0;

        // A Timer is built only when none is held; onPause nulls it, so a fresh one is made after
        // a resume.
        if(mTimer == null) {
            mTimer = new Timer(true);
        }
        // Any earlier task is cancelled, so the new one wraps at the current total.
        if(mTask != null) {
            mTask.cancel();
            // Drops ticks the old task has already queued, so they cannot move the pager with the
            // old total.
            myHandler.removeCallbacksAndMessages(null);
        }
        mTask = new TimerTask() {
            @Override
            public void run() {
                // The handler wraps at total, e.g. with total 3 the ticks give 1, 2, 0, 1, ...
                Message msg = new Message();
                msg.arg1 = total;
                myHandler.sendMessage(msg);
            }
        };

        // The first tick comes after 3 seconds, then one every 5 seconds until the task or the
        // timer is cancelled.
        mTimer.schedule(mTask, 3000, 5000);
}

    private void setupViews() {
        // List of Favs
        mFavList.setAdapter(mFavAdapter);
        // Four columns, so the at most eight favourites kept by getFavs fill two rows.
        mFavList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mFavList.setHasFixedSize(true);
        // Nested scrolling is off so the grid scrolls with the outer NestedScrollView.
        mFavList.setNestedScrollingEnabled(false);

        // List of RecommendShops
        mRecommendList.setAdapter(mRecommendAdapter);
        mRecommendList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecommendList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecommendList.setHasFixedSize(true);
        // This list also scrolls with the outer NestedScrollView, whose scroll listener drives
        // paging instead of the list's own scrolling.
        mRecommendList.setNestedScrollingEnabled(false);

        mAdPager.setAspectRatio(64, 27);
    }


    /**
     * Rebuilds the banner from mAds: it hides the banner when there are no URLs, otherwise gives
     * the pager the URLs, restarts the timer with the page count, swaps in a fresh page listener
     * and builds one dot per page.
     */
    private void showAdvertise() {
        ArrayList<String> urls = new ArrayList<>();
        for (Ad item : mAds) {
            urls.add(item.asset.remoteUrl);
        }

        // With no ads the banner is hidden and no timer is started here.
        if (urls.size() == 0) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
            mAdPager.setUrls(urls);

            initTimer(urls.size());

            if (mAdPageListener != null) {
                mAdPager.removeOnPageChangeListener(mAdPageListener);
            }
            mAdPageListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // Syncing index makes the next timer tick continue from the page the user
                    // swiped to instead of jumping back.
                    index = position;
                    int length = mAdTipLayout.getChildCount();
                    for (int i = 0; i< length; i++){
                        ((ImageView)mAdTipLayout.getChildAt(i)).setImageResource(R.drawable.ad_tip_normal);
                    }

                    // The modulo maps a pager position onto a dot, e.g. with 3 dots position 4
                    // selects dot 1.
                    int temp = position%length;
                    ((ImageView)mAdTipLayout.getChildAt(temp)).setImageResource(R.drawable.ad_tip_selected);


                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            mAdPager.addOnPageChangeListener(mAdPageListener);

            // Old dots are removed first so repeated ad answers do not stack extra dots.
            mAdTipLayout.removeAllViews();
            for (int i = 0; i<urls.size(); i++){
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setClickable(false);
                imageView.setFocusableInTouchMode(false);
                imageView.setFocusable(false);
                imageView.setImageResource(R.drawable.ad_tip_normal);
                imageView.setPadding(8, 0, 8, 0);
                mAdTipLayout.addView(imageView);
            }
            // The first dot starts selected, matching the index of 0 set by initTimer.
            if (mAdTipLayout.getChildAt(0) != null){
                ((ImageView)mAdTipLayout.getChildAt(0)).setImageResource(R.drawable.ad_tip_selected);
            }
        }
    }

    private void attachEventListeners() {
        this.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A forced load restarts the recommend list at offset 0 and clears mNoMoreItems.
                getData(true);
            }
        });

        mAddressSelector.setOnClickListener(this);
        mSearchField.setOnClickListener(this);
        mActionScan.setOnClickListener(this);
        mScanButton.setOnClickListener(this);
        mMessageButton.setOnClickListener(this);

        mFavAdapter.setItemClickListener(this);
        mRecommendAdapter.setItemClickListener(this);
        // The pager reports banner taps through onItemClick with the view id ad_pager.
        mAdPager.setItemClickListener(this);
        mMyVip.setOnClickListener(this);
        mMapButton.setOnClickListener(this);
        mNearbyButton.setOnClickListener(this);

        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View view = v.getChildAt(v.getChildCount() - 1);
                // diff is the pixel distance between the bottom of the content and the bottom of
                // the visible area, e.g. content bottom 3000, height 1800 and scrollY 1050 give
                // 150, which is under 200, so the next page is requested.
                int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));
                int scrollRange = v.computeVerticalScrollRange();
                if (diff < 200) {
                    // This listener fires on every scroll step; the flags stop a second request
                    // while one is pending, and any request once the end is reached.
                    if (!mIsLoadingMore && !mNoMoreItems) {
                        getNewRecommendShops(false);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the saved address from the "QM" preferences and falls back to the fixed prompt
        // text when none is stored.
        SharedPreferences prefs = getActivity().getSharedPreferences("QM", Activity.MODE_PRIVATE);
        String landmarkName = prefs.getString("FullAddress", "选择地址");
        this.mAddressName.setText(landmarkName);
        // Not forced, so the recommend request uses the current list size as its offset, and a
        // resume asks for the following page rather than reloading; this path does not check
        // mNoMoreItems.
        getData(false);
        // onPause dropped the timer, so it is rebuilt here when ads from an earlier answer are
        // still held.
        if (!mAds.isEmpty()) {
            initTimer(mAds.size());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A place picked on the selection screen reloads the recommended shops from their first page.
        if (requestCode == RC_SELECT_ADDRESS && resultCode == Activity.RESULT_OK) {
            getNewRecommendShops(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Timer.cancel discards its tasks and a cancelled Timer cannot schedule again, so both
        // references are cleared for initTimer to rebuild.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTask = null;
        }
        // Removes ticks that were already posted so the pager does not move while the fragment is
        // paused.
        myHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts five independent requests whose answers arrive in any order; the fav and ad callbacks
     * and the recommend success each stop the refresh spinner, so it stops at whichever of those
     * arrives first.
     */
    private void getData(boolean force) {
        getCategories();
        getUser();
        getFavs();
        getNewRecommendShops(force);
        getAds();
    }

    private void getCategories() {
        if (!hasGotCategory) {
            AlmezoVolleyClient.with(this).getCategories(new AlmezoApiHandler<CategoryList>() {
                @Override
                public void onSuccess(int statusCode, CategoryList response) {
                    for (Category category : response.items) {
                        DataStore.from(DiscoveryNewFragment.this).StoreCategory(category);
                    }

                    hasGotCategory = true;
                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });
        }
    }

    private void getUser() {
        AlmezoVolleyClient.with(this).getUserFull(new AlmezoApiHandler<User>() {
            @Override
            public void onSuccess(int statusCode, User response) {
                // The full user is handed to DataStore; a failed request is ignored.
                DataStore.from(DiscoveryNewFragment.this).StoreUser(response);
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
    }

    private void getFavs() {
        AlmezoVolleyClient.with(this).getNewFavs(new AlmezoApiHandler<ShopNewFavList>() {
            @Override
            public void onSuccess(int statusCode, ShopNewFavList response) {
                // The list is cleared before refilling, so a repeated answer replaces the entries
                // rather than appending to them.
                mFavShops.clear();
                for (ShopNewFav item : response.items) {
                    // Only the first eight items are kept, e.g. twelve favourites yield eight
                    // cells.
                    if (mFavShops.size() < 8) {
                        mFavShops.add(item);
                    }
                }
                mFavAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // On failure the grid is emptied rather than left showing old entries.
                mFavShops.clear();
                mFavAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Loads one page of recommended shops: forced calls start at offset 0 and others at the
     * current list size, so a list of 20 asks for offset 20; a call made while a request is
     * pending is dropped, not queued.
     */
    public void getNewRecommendShops(final boolean force) {
        if(!mIsLoadingMore) {
            mIsLoadingMore = true;

            if (force) {
                mNoMoreItems = false;
            }
            final int offset = (force) ? 0 : mRecommendShops.size();
            // Empty AppState coordinates are replaced by fixed fallback values, so an empty
            // coordinate is never sent with this request.
            String lat = AppState.Lat.equals("") ? "30.3" : AppState.Lat;
            String lng = AppState.Lng.equals("") ? "120.1" : AppState.Lng;



                    AlmezoVolleyClient.with(getContext()).getNewRecommendShop(lat, lng, offset, new AlmezoApiHandler<NewRecommendShopList>() {
                        @Override
                        public void onSuccess(int statusCode, NewRecommendShopList response) {
                            // The guard is released before the page is examined, so the scroll
                            // listener can ask again as soon as this answer has been applied.
                            mIsLoadingMore = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                            // An empty page ends paging, and on a forced refresh empties the list.
                            if (response.items.size() > 0) {
                                // Cleared only once the answer arrives, so the old list
                                // stays visible until then.
                                if (force) {
                                    mRecommendShops.clear();
                                }
                                mNoMoreItems = false;

                                // The size is read before addAll, and after a forced clear it is
                                // 0, e.g. 20 held plus a page of 10 against a total of 30 sets
                                // mNoMoreItems, while a total of 45 leaves paging open.
                                if (mRecommendShops.size() + response.count >= response.total) {
                                    mNoMoreItems = true;
                                }

                                mRecommendShops.addAll(response.items);
                                mRecommendAdapter.notifyDataSetChanged();
                            } else {
                                mNoMoreItems = true;
                                if (force) {
                                    mRecommendShops.clear();
                                    mRecommendAdapter.notifyDataSetChanged();
                                }
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // Only the guard is released, leaving the list, mNoMoreItems and the
                            // spinner unchanged, so the next scroll near the bottom retries the
                            // same offset.
                            mIsLoadingMore = false;
                        }
                    });

        }
    }


    private void getAds() {
        // Sends the AppState coordinates as they are, without the fallback used for
        // recommendations.
        AlmezoVolleyClient.with(this).getAds(AppState.Lat, AppState.Lng, new AlmezoApiHandler<AdList>() {
            @Override
            public void onSuccess(int statusCode, AdList response) {
                // The ad list is replaced as a whole, and then showAdvertise rebuilds the banner
                // and its timer from it.
                mAds.clear();
                for (Ad item : response.items) {
                    mAds.add(item);
                }
                showAdvertise();
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        System.out.println(view);
        if (view.getId() == R.id.address_selector) {
            Intent intent = new Intent(ACTION_SELECT_ADDRESS);
            // Started for a result so onActivityResult can reload recommendations once a place is
            // chosen.
            startIntentForResult(intent, RC_SELECT_ADDRESS);
        }
        if (view.getId() == R.id.search_field) {
            Intent intent = new Intent(ACTION_SEARCH);
            startIntent(intent);
        }
        if (view.getId() == R.id.scan_btn || view.getId() == mActionScan.getId()) {
            Intent intent = new Intent(ACTION_SCAN);
            startIntent(intent);
        }
        if (view.getId() == R.id.my_vip) {
            Intent intent = new Intent(ACTION_FAV);
            startIntent(intent);
        }
        if (view.getId() == R.id.map_btn) {
            startIntent(new Intent(ACTION_MAP));
        }
        if (view.getId() == R.id.nearby_btn) {
            startIntent(new Intent(ACTION_NEARBY));
        }
        if (view.getId() == R.id.message_btn) {

            Intent intent = new Intent(ACTION_POST);
            startIntent(intent);
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        // NO_POSITION cannot index any list, so the click is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        //收藏列表按钮事件
        if(view.getId() == R.id.fav_item) {
            // A position past the held favourites does not open a shop; it scrolls the page to the
            // top of the recommend section instead.
            if(position < mFavShops.size()) {
                ShopNewFav shopNewFav = mFavShops.get(position);
                Shop shop = shopNewFav.shopPreference.shop;

                Intent intent = new Intent(ACTION_SHOP);
                intent.putExtra("ShopID", shop.apiId);
                startIntent(intent);
            } else {
                // getX and getY are the view's position within its parent, and they are truncated
                // to whole pixels for scrollTo.
                Float x = new Float(mRecommendTop.getX());
                Float y = new Float(mRecommendTop.getY());

                mScrollView.scrollTo(x.intValue(), y.intValue());
                Log.i("?????",mRecommendTop.getScrollX()+","+mRecommendTop.getScrollY());
                Log.i("?????2",x.intValue()+","+x.intValue());
            }
        }
        //推荐列表按钮事件
        if(view.getId() == R.id.new_recommend_item) {
            NewRecommendShop shop = mRecommendShops.get(position);
            Shop shop1 = shop.shop;

            Intent intent = new Intent(ACTION_SHOP);
            intent.putExtra("ShopID", shop1.apiId);
            startIntent(intent);


        }

        if(view.getId() == R.id.ad_pager) {
            System.out.println("Page: "+position);

            // Pages at or beyond the size of mAds are ignored.
            if(position < mAds.size()) {
                Ad ad = mAds.get(position);

                Intent intent = new Intent(ACTION_AD);
                intent.putExtra("AdType", ad.adType);
                intent.putExtra("AdUrl", ad.url);
                startIntent(intent);
            }


        }


    }

}
