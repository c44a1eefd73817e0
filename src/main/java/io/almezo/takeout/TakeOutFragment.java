package io.almezo.takeout;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.models.Category;
import io.almezo.models.CategoryList;

import java.util.ArrayList;

/**
 * The take-out tab: a TakeOutGroupFragment page per shop category loaded from the server, after a
 * first page of all categories, with a tab for each.
 */
public class TakeOutFragment extends BaseFragment {

    public static final String TAG = "TakeOutFragment";

    private ViewPager mViewPager;
    private TakeOutPagerAdapter mPagerAdapter;
    private TabLayout mSlidingTabLayout;

    /**
     * Categories of the pages after the first; the first page has no category and lists every
     * take-out shop.
     */
    private ArrayList<Category> mCategories = new ArrayList<>();
    private boolean mHasGotCategories;
    private boolean mIsLoading;

    public static TakeOutFragment newInstance() {
        TakeOutFragment fragment = new TakeOutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public TakeOutFragment() {
    }

    @Override
    public String getTitle() {
        return "外卖";
    }

    @Override
    public boolean shouldShowTabBar() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_take_out, container, false);

        mPagerAdapter = new TakeOutPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mPagerAdapter);
        mSlidingTabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        int selectedColor = Color.parseColor("#21AA8E");
        int normalColor = Color.parseColor("#AAAAAA");
        mSlidingTabLayout.setTabTextColors(normalColor, selectedColor);
        mSlidingTabLayout.setupWithViewPager(mViewPager);

        // The conversation list, handled by TakeOutDelegate (a login dialog when signed out).
        rootView.findViewById(R.id.message_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent(new Intent("io.almezo.takeout.messages"));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the categories on the first resume; a failed load is retried when the tab comes back.
        if (mViewPager != null) {
            getCategories();
        }
    }

    /* 拉取店铺分类，每个分类一页 */
    private void getCategories() {
        if (mHasGotCategories || mIsLoading) {
            return;
        }
        mIsLoading = true;
        AlmezoVolleyClient.with(getActivity()).getCategories(new AlmezoApiHandler<CategoryList>() {
            @Override
            public void onSuccess(int statusCode, CategoryList response) {
                mIsLoading = false;
                mHasGotCategories = true;
                mCategories.clear();
                mCategories.addAll(response.items);
                // Notified before setupWithViewPager, so the tabs are built from the new count
                // and titles.
                mPagerAdapter.notifyDataSetChanged();
                mSlidingTabLayout.setupWithViewPager(mViewPager);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                Log.e(TAG, "Failure: " + response);
                mIsLoading = false;
                showNetworkToast();
            }
        });
    }

    class TakeOutPagerAdapter extends FragmentPagerAdapter {

        public TakeOutPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 passes no category, so the list is not filtered.
            if (position == 0) {
                return TakeOutGroupFragment.newInstance(null);
            }
            return TakeOutGroupFragment.newInstance(mCategories.get(position - 1).name);
        }

        @Override
        public int getCount() {
            return mCategories.size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "全部";
            }
            Category category = mCategories.get(position - 1);
            return category.displayName != null ? category.displayName : category.name;
        }
    }
}
