/*
 * Shows post groups as swipeable tabs. The pager adapter is built in onCreate and attached to the
 * ViewPager in onCreateView, and then the group list is fetched from the server. Until that fetch
 * succeeds, the adapter reports no pages. On success the list is stored, the adapter is notified,
 * and the TabLayout is bound to the pager so its tabs take the group names. Each resume also
 * refreshes the full user record for a logged-in user, storing it both in DataStore and in
 * AppState.
 */
package io.almezo.post;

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
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.data.DataStore;
import io.almezo.models.PostGroup;
import io.almezo.models.PostGroupList;
import io.almezo.models.User;

public class PostFragment extends BaseFragment {
    public static final String NAMESPACE = "io.almezo.post";
    public static final String TAG = "PostFragment";
    /**
     * Action names are built from NAMESPACE, e.g. ACTION_PUBLISH is "io.almezo.post.publish".
     */
    public static final String ACTION_LOGIN_DIALOG = NAMESPACE + ".loginDialog";
    public static final String ACTION_SHOW_IMAGE = NAMESPACE + ".image.show";
    public static final String ACTION_PUBLISH = NAMESPACE + ".publish";
    public static final String ACTION_POST_REPLY = NAMESPACE + ".reply";
    public static final String ACTION_SHOP_DETAIL = NAMESPACE + ".shop.detail";
    public static final String ARG_URL_LIST = "UrlList";
    public static final String ARG_INDEX = "Index";
    public static final String ARG_SHOP_ID = "ShopID";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Null until getPostGroups succeeds, and a failed fetch leaves it null. The pager adapter
     * treats null as an empty list.
     */
    private PostGroupList mGroupList;

    public PostFragment() {

    }

    @Override
    public String getTitle() {
        return "阡陌圈";
    }

    @Override
    public boolean shouldShowTabBar() {
        return false;
    }

    public static PostFragment newInstance() {
        PostFragment fragment = new PostFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private PostPagerAdapter mPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the child fragment manager because the group pages are nested inside this fragment.
        // It is created here, before onCreateView, so the adapter exists when the pager is set up.
        mPagerAdapter = new PostPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_post_pager, container, false);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mPagerAdapter);
        // Gap between pages while swiping, in pixels.
        mViewPager.setPageMargin(40);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Runs on every view creation, so coming back to this fragment refetches the groups.
        getPostGroups();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateUser();
    }

    private void updateUser() {
        // Skips the request when no one is logged in, since it fetches the signed-in user's data.
        if (!AppState.IsLoggedIn) return;

        AlmezoVolleyClient.with(this).getUserFull(new AlmezoApiHandler<User>() {
            @Override
            public void onSuccess(int statusCode, User response) {
                // Both the persisted copy and the in-memory AppState.User are replaced, so later
                // screens see the refreshed profile.
                DataStore.from(getActivity()).StoreUser(response);
                AppState.User = response;
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // Don't care
            }
        });
    }

    private void getPostGroups() {
        AlmezoVolleyClient.with(getActivity()).getPostGroups(new AlmezoApiHandler<PostGroupList>() {
            @Override
            public void onSuccess(int statusCode, PostGroupList response) {
                mGroupList = response;
                // Notify first, so the adapter's count and titles reflect the new groups before
                // the tabs are built from them below.
                mPagerAdapter.notifyDataSetChanged();

                // 切换tab文字颜色
                int selectedColor = Color.parseColor("#21AA8E");
                int normalColor = Color.parseColor("#999999");
                mTabLayout.setTabTextColors(normalColor, selectedColor);

                // Set the viewpager to tablayout
                mTabLayout.setupWithViewPager(mViewPager);
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
    }

    /**
     * Pages come straight from mGroupList by index. Each guard covers the time before the groups
     * load or a position past the list's end.
     */
    class PostPagerAdapter extends FragmentPagerAdapter {

        private String TAG = "PostPagerAdapter";

        public PostPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PostGroupFragment fragment;
            if (mGroupList == null || position >= mGroupList.items.size()) {
                // Returned only for a page outside the list, which getCount keeps the pager from
                // requesting.
                fragment = null;
            } else {
                PostGroup group = mGroupList.items.get(position);
                fragment = PostGroupFragment.newInstance(group);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            if (mGroupList == null) return 0;

            return mGroupList.items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String name;
            if (mGroupList == null || position >= mGroupList.items.size()) {
                name = "";
            } else {
                PostGroup group = mGroupList.items.get(position);
                name = group.name;
            }
            return name;
        }
    }
}
