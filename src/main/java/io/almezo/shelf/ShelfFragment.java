/*
 * Hosts three shelf tabs in a ViewPager tied to a TabLayout: on-sale products, offline products
 * and the shelf group list. The pager adapter builds each page lazily and caches it in a field.
 * instantiateItem also stores whatever fragment the child FragmentManager hands back, so pages it
 * restored are cached too. Selecting a page, and resuming this fragment, call onResume on the
 * cached pages so they reload their data. The publish menu item sends an ACTION_CHOOSE_PUBLISH
 * intent through startIntent.
 */
package io.almezo.shelf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.BaseFragment;

public class ShelfFragment extends BaseFragment {

    public static final String TAG = "ShelfFragment";
    public static final String NAMESPACE = "io.almezo.shelf";

    /**
     * Every action string is NAMESPACE plus a dotted suffix, e.g. ACTION_GALLERY is
     * "io.almezo.shelf.gallery".
     */
    public static final String ACTION_GALLERY = NAMESPACE + ".gallery";
    public static final String ACTION_SKU_SEARCH = NAMESPACE + ".search.sku";
    public static final String ACTION_MULTI_SCAN = NAMESPACE + ".multi.scan";
    public static final String ACTION_ADD_PRODUCT = NAMESPACE + ".add.product";
    public static final String ACTION_EDIT_PRODUCT = NAMESPACE + ".edit.product";
    public static final String ACTION_ADD_SERVICE = NAMESPACE + ".add.service";
    public static final String ACTION_ADD_SALE_PRODUCT = NAMESPACE + ".add.saleProduct";
    public static final String ACTION_EDIT_SALE_PRODUCT = NAMESPACE + ".edit.saleProduct";
    public static final String ACTION_SELECT_CATEGORY = NAMESPACE + ".select.category";
    public static final String ACTION_CHOOSE_PUBLISH = NAMESPACE + ".choose.publish";

    public static final String ARG_PRODUCT_ID = "ProductID";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private ShelfPagerAdapter mPagerAdapter;

    /**
     * Page cache filled by getItem or instantiateItem; each field stays null until its page is
     * first created.
     */
    private Fragment mSellingFragment;
    private Fragment mOfflineFragment;
    private Fragment mGroupFragment;

    @Override
    public String getTitle() {
        return "货架管理";
    }

    public static ShelfFragment newInstance() {
        ShelfFragment f = new ShelfFragment();

        Bundle args = new Bundle();
        // No arguments atm.
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter uses the child fragment manager, so the pages are nested inside this
        // fragment's lifecycle.
        mPagerAdapter = new ShelfPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked and the publish item never appears.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_shelf_pager, container, false);

        bindViews(rootView);

        return rootView;
    }

    private void bindViews(View rootView) {
        this.mTabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        this.mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        setupViews();
    }

    private void setupViews() {
        mViewPager.setAdapter(mPagerAdapter);
        // A limit of 10 is above the page count of 3, so once built, all three pages stay alive
        // while the user swipes between them.
        mViewPager.setOffscreenPageLimit(10);
        mViewPager.setPageMargin(40);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getItem returns the cached page, or builds it if absent. onResume is called
                // directly so the newly selected page refreshes its data.
                mPagerAdapter.getItem(position).onResume();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        int selectedColor = Color.parseColor("#21AA8E");
        int normalColor = Color.parseColor("#999999");
        // The first argument is the color of unselected tabs, the second the color of the selected
        // one.
        this.mTabLayout.setTabTextColors(normalColor, selectedColor);
        // The tab labels come from getPageTitle.
        this.mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each page is null-checked, because a page may not have been created yet.
        if (mSellingFragment != null) mSellingFragment.onResume();
        if (mOfflineFragment != null) mOfflineFragment.onResume();
        if (mGroupFragment != null) mGroupFragment.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_shelf_publish, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_publish) {
            Intent intent = new Intent(ACTION_CHOOSE_PUBLISH);
            // The parent's result is returned even after the publish intent has been handled here.
            startIntent(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    private class ShelfPagerAdapter extends FragmentPagerAdapter {

        public ShelfPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 match no case and return null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // The first two tabs share one class; true builds the on-sale page and false
                    // the offline page.
                    if (mSellingFragment == null) mSellingFragment = ShelfProductsFragment.newInstance(true);
                    fragment = mSellingFragment;
                    break;
                case 1:
                    if (mOfflineFragment == null) mOfflineFragment = ShelfProductsFragment.newInstance(false);
                    fragment = mOfflineFragment;
                    break;
                case 2:
                    if (mGroupFragment == null) mGroupFragment = ShelfListFragment.newInstance(); //new Group/Shelf List
                    fragment = mGroupFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages restored by the fragment manager skip getItem, so cache whatever is shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    mSellingFragment = fragment;
                    break;
                case 1:
                    mOfflineFragment = fragment;
                    break;
                case 2:
                    mGroupFragment = fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 to 2 get fixed titles; any other position falls back to the parent's
            // title.
            return position == 0 ? "在售商品" : position == 1 ? "下架商品" : position == 2 ? "商品分组" : super.getPageTitle(position);
        }
    }
}
