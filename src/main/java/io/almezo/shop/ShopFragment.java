/*
 * Hosts a tabbed pager of shop scenes and refreshes the logged-in user whenever the screen
 * resumes. onCreateView sets up the ViewPager with a still-empty ShopPagerAdapter and then calls
 * getScenes. When the scene list arrives it is stored in mSceneList, which the inner adapter reads
 * for its page count, page fragments and tab titles; only then are the tabs attached to the pager.
 * The class also declares public argument keys and action names under a common namespace.
 */
package io.almezo.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.data.DataStore;
import io.almezo.models.Scene;
import io.almezo.models.SceneList;
import io.almezo.models.User;

public class ShopFragment extends BaseFragment {

    public static final String TAG = "ShopFragment";

    public static final String NAMESPACE = "io.almezo.shop";

    public static final String ARG_SHOP_ID = "ShopID";
    public static final String ARG_CATEGORY_ID = "CategoryID";
    public static final String ARG_PRODUCT_ID = "ProductID";

    /**
     * Every action shares the NAMESPACE prefix, for example ACTION_DETAIL is
     * "io.almezo.shop.detail".
     */
    public static final String ACTION_DETAIL = NAMESPACE + ".detail";
    public static final String ACTION_PRODUCTS = NAMESPACE + ".products";
    public static final String ACTION_PRODUCT_DETAIL = NAMESPACE + ".product.detail";
    public static final String ACTION_GROUP_BUY_PRODUCT_DETAIL = NAMESPACE + ".groupbuy.product.detail";
    public static final String ACTION_ORDER = NAMESPACE + ".order";
	public static final String ACTION_POSTS = NAMESPACE + ".posts";
	public static final String ACTION_CHAT = NAMESPACE + ".chat";
    public static final String ACTION_EXPENSE = NAMESPACE + ".expense";
    public static final String ACTION_FACEPAY = NAMESPACE + ".facepay";

    public static final String ACTION_MORE = NAMESPACE + ".more";
    public static final String ACTION_MAP = NAMESPACE + ".map";
    public static final String ACTION_PHONE = NAMESPACE + ".phone";
	public static final String ACTION_REVIEWS = NAMESPACE + ".reviews";
    public static final String ACTION_QR = NAMESPACE + ".qr";
	public static final String ACTION_FANS = NAMESPACE + ".fans";

    /**
     * Null until getScenes succeeds; while it is null the pager reports zero pages and empty
     * titles.
     */
    private SceneList mSceneList;

    private ViewPager mViewPager;
    private ShopPagerAdapter mPagerAdapter;
    private TabLayout mSlidingTabLayout;

    public static ShopFragment newInstance() {
        ShopFragment fragment = new ShopFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ShopFragment() {
    }

    @Override
    public String getTitle() {
        return "周边";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-fetches the full user when logged in. A success replaces both the stored
        // copy and AppState.User, and a failure leaves both as they were.
        updateUser();
    }

    private void updateUser() {
        if(AppState.IsLoggedIn) {
            AlmezoVolleyClient.with(ShopFragment.this).getUserFull(new AlmezoApiHandler<User>() {
                @Override
                public void onSuccess(int statusCode, User response) {
                    DataStore.from(getActivity()).StoreUser(response);
                    AppState.User = response;
                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_pager, container, false);

        setHasOptionsMenu(true);

        mPagerAdapter = new ShopPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mPagerAdapter);
        // Gap between adjacent pages, in pixels.
        mViewPager.setPageMargin(40);
        mSlidingTabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);

        getScenes();

        return rootView;
    }

    // Data Obtain
    private void getScenes() {

        AlmezoVolleyClient.with(this.getActivity()).getScenes(new AlmezoApiHandler<SceneList>() { // Calling Almezo API
            @Override
            public void onSuccess(int statusCode, SceneList response) {
                mSceneList = response;
                // The adapter is notified before setupWithViewPager, so the tabs are built from
                // the new page count and titles.
                mPagerAdapter.notifyDataSetChanged();

                int selectedColor = Color.parseColor("#21AA8E");
                int normalColor = Color.parseColor("#AAAAAA");

                // The first argument is the text color of unselected tabs, the second that of the
                // selected tab.
                mSlidingTabLayout.setTabTextColors(normalColor,selectedColor);
                mSlidingTabLayout.setupWithViewPager(mViewPager);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // On failure the pager stays empty with no tabs; the scenes are fetched again only
                // when the view is recreated.
                showNetworkToast();
            }
        });
    }

    class ShopPagerAdapter extends FragmentPagerAdapter {

        private String TAG = "ShopPagerAdapter";

        public ShopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Guards against both a missing scene list and a position beyond it; in either case
            // null is returned.
            if(mSceneList != null && position < mSceneList.items.size()) {
                Scene scene = mSceneList.items.get(position);
                // Each page fragment is built from its scene's name and apiId.
                fragment = ShopSceneFragment.newInstance(scene.name, scene.apiId);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return (mSceneList == null) ? 0 : mSceneList.items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to an empty title under the same conditions in which getItem returns
            // null.
            String name = "";
            if(mSceneList != null && position < mSceneList.items.size()) {
                Scene scene = mSceneList.items.get(position);
                name = scene.name;
            }
            return name;
        }
    }

}
