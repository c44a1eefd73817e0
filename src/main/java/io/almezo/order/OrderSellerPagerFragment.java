/*
 * Hosts the seller's shop order screens as eight titled tabs. setupViews attaches an inner
 * FragmentPagerAdapter to the ViewPager through the child fragment manager and links the TabLayout
 * to it. The tab labels are then taken from getPageTitle. onResume passes the resume on to each
 * tab fragment field that is not null.
 */
package io.almezo.order;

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

import io.almezo.common.BaseFragment;

public class OrderSellerPagerFragment extends BaseFragment {

    public final static String TAG = "OrderSellerPagerFragment";

    private ViewPager mViewPager;
    private OrderSellerPagerAdapter mPagerAdapter;
    private TabLayout mSlidingTabLayout;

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
        return "店铺订单管理";
    }

    public static OrderSellerPagerFragment newInstance() {
        OrderSellerPagerFragment fragment = new OrderSellerPagerFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    public OrderSellerPagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // The child fragment manager keeps the page fragments nested under this fragment rather
        // than under the activity.
        mPagerAdapter = new OrderSellerPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        // The first argument to setTabTextColors is the normal text colour and the second is the
        // selected one.
        int selectedColor = Color.parseColor("#21AA8E");
        int normalColor = Color.parseColor("#AAAAAA");

        mSlidingTabLayout.setTabTextColors(normalColor, selectedColor);
        // Called after setAdapter, so the tabs are built from this adapter's count and titles.
        mSlidingTabLayout.setupWithViewPager(mViewPager);
    }

    // --------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();

        // Each forward is guarded, so onResume can run while any of these fields is still null.
        if (mOrderAllFragment != null) {
            mOrderAllFragment.onResume();
        }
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

    // --------------------------------------------------------------------

    class OrderSellerPagerAdapter extends FragmentPagerAdapter {

        public OrderSellerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // Must stay in step with getPageTitle, which has a title for each of positions 0 to 7.
            return 8;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 to 7 map to the tab labels in order; any other position falls back to
            // the superclass title.
            return  position == 0 ? "全部" :
                    position == 1 ? "待付款" :
                    position == 2 ? "已付款" :
                    position == 3 ? "待收货" :
                    position == 4 ? "待评价" :
                    position == 5 ? "已评价" :
                    position == 6 ? "已取消" :
                    position == 7 ? "退款处理" : super.getPageTitle(position);
        }
    }
}
