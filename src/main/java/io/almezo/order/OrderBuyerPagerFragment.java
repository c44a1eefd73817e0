/*
 * Hosts the buyer's order lists as eight swipeable tabs: a ViewPager backed by a
 * FragmentPagerAdapter, with a TabLayout showing the page titles in two colors. The adapter
 * creates each OrderBuyerListFragment on first request with a state code and keeps it in a field.
 * onResume uses those same fields to make every tab created so far reload its list. getItem,
 * getCount and getPageTitle must agree on positions 0 to 7.
 */
package io.almezo.order;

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

import io.almezo.common.BaseFragment;

public class OrderBuyerPagerFragment extends BaseFragment {

    public static final String TAG = "OrderBuyerPagerFragment";

    private ViewPager mViewPager;
    private TabLayout mSlidingTabLayout;
    private OrderBuyerPagerAdapter mPagerAdapter;

    /**
     * One cached list per tab, null until the adapter first asks for that position; onResume skips
     * the null ones.
     */
    private Fragment mOrderAllFragment;
    private Fragment mWaitForPayFragment;
    private Fragment mWaitForSendFragment;
    private Fragment mWaitForReceiveFragment;
    private Fragment mWaitForEvaluateFragment;
    private Fragment mAlreadyEvaluatedFragment;
    private Fragment mAlreadyCancleFragment;
    private Fragment mRefundProcessing;

    @Override
    public String getTitle() {
        return "我的订单";
    }

    public OrderBuyerPagerFragment() {
    }

    public static OrderBuyerPagerFragment newInstance() {
        OrderBuyerPagerFragment fragment = new OrderBuyerPagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_order_pager, container, false);

        bindViews(rootView);

        return rootView;
    }

    private void bindViews(View rootView) {
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mSlidingTabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);

        setupViews();
    }

    private void setupViews() {

        // Uses the child fragment manager so the tab pages belong to this fragment rather than the
        // activity.
        mPagerAdapter = new OrderBuyerPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        int Selectedtitle = Color.parseColor("#21AA8E");
        int Unselectedtitle = Color.parseColor("#AAAAAA");

        // Colors are set before setupWithViewPager, which then builds one tab per adapter page
        // using getPageTitle.
        mSlidingTabLayout.setTabTextColors(Unselectedtitle, Selectedtitle);
        mSlidingTabLayout.setupWithViewPager(mViewPager);

    }

    class OrderBuyerPagerAdapter extends FragmentPagerAdapter {

        public OrderBuyerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates the page for a position on its first call and returns the cached fragment
         * afterwards. Positions 0 to 5 pass their own number as the state code, while position 6
         * passes "7" and position 7 passes "6"; any other position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            switch(position) {
                case 0:
                    if (mOrderAllFragment == null)
                        mOrderAllFragment = OrderBuyerListFragment.newInstance("0");
                    return mOrderAllFragment;
                case 1:
                    if (mWaitForPayFragment == null) {
                        mWaitForPayFragment = OrderBuyerListFragment.newInstance("1");
                    }
                    return mWaitForPayFragment;
                case 2:
                    if (mWaitForSendFragment == null) {
                        mWaitForSendFragment = OrderBuyerListFragment.newInstance("2");
                    }
                    return mWaitForSendFragment;
                case 3:
                    if (mWaitForReceiveFragment == null) {
                        mWaitForReceiveFragment = OrderBuyerListFragment.newInstance("3");
                    }
                    return mWaitForReceiveFragment;
                case 4:
                    if (mWaitForEvaluateFragment == null) {
                        mWaitForEvaluateFragment = OrderBuyerListFragment.newInstance("4");
                    }
                    return mWaitForEvaluateFragment;
                case 5:
                    if (mAlreadyEvaluatedFragment == null) {
                        mAlreadyEvaluatedFragment = OrderBuyerListFragment.newInstance("5");
                    }
                    return mAlreadyEvaluatedFragment;
                case 6:
                    if (mAlreadyCancleFragment == null) {
                        mAlreadyCancleFragment = OrderBuyerListFragment.newInstance("7");
                    }
                    return mAlreadyCancleFragment;
                case 7:
                    if (mRefundProcessing == null) {
                        mRefundProcessing = OrderBuyerListFragment.newInstance("6");
                    }
                    return mRefundProcessing;
            }

            return null;
        }

        /**
         * Eight pages, matching the cases in getItem and the titles in getPageTitle; a larger
         * count would reach the null return in getItem.
         */
        @Override
        public int getCount() {
            return 8;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Returns the fixed tab title for positions 0 to 7 and falls back to the superclass
            // for any other position.
            return position == 0 ? "全部" :
                    position == 1 ? "待付款" :
                            position == 2 ? "已付款" :
                                    position == 3 ? "待收货" :
                                            position == 4 ? "待评价" :
                                                    position == 5 ? "已评价" :
                                                            position == 6 ? "已取消" :
                                                                    position == 7 ? "退款处理" :
                            super.getPageTitle(position);
        }

    }

    /**
     * Reports the resume to the host when a listener is set, then calls onResume on each created
     * tab so each one reloads its first page from the server; tabs not yet created are skipped.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();

        if (mListener != null) {
            mListener.onFragmentResumed(TAG, null);
        }

        if (mOrderAllFragment != null)
            mOrderAllFragment.onResume();
        if (mWaitForPayFragment != null) {
            mWaitForPayFragment.onResume();
        }
        if (mWaitForSendFragment != null) {
            mWaitForSendFragment.onResume();
        }
        if (mWaitForReceiveFragment != null) {
            mWaitForReceiveFragment.onResume();
        }
        if (mWaitForEvaluateFragment != null) {
            mWaitForEvaluateFragment.onResume();
        }
        if (mAlreadyEvaluatedFragment != null) {
            mAlreadyEvaluatedFragment.onResume();
        }
        if (mAlreadyCancleFragment != null) {
            mAlreadyCancleFragment.onResume();
        }
        if (mRefundProcessing != null) {
            mRefundProcessing.onResume();
        }
    }

}
