/*
 * Shows a seller's orders as four tabbed list pages in a ViewPager and applies one shared time
 * filter to them. The filter code mTime is chosen from a dialog opened by the options menu. It is
 * pushed at once to the page whose tab is selected, and pushed again to each page whenever its tab
 * is selected, so the other pages catch up lazily. The inner adapter creates the pages and records
 * them in the four page fields. The tab listener, the dialog and onResume all read those fields,
 * which stay null until the adapter reaches that position.
 */
package io.almezo.order;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import io.almezo.common.BaseFragment;

public class NewOrderSellerPagerFragment extends BaseFragment implements
    View.OnClickListener {

  public static final String TAG = "NewOrderSellerPagerFragment";
  private OrderSellerPagerAdapter mPagerAdapter;

  private TabLayout mSlidingTabLayout;
  /**
   * Time filter code shared by all pages. It starts as "0", which the all button also sets; the
   * today, yesterday and day-before-yesterday buttons set "1", "2" and "3". A page the adapter
   * creates later starts with whatever value this holds at that moment.
   */
  private String mTime = "0";

  private ViewPager mViewPager;
  /**
   * Kept in a field so onDestroyView can dismiss an open dialog; each tap on the filter item
   * replaces it with a new one.
   */
  private AppCompatDialog mAialog;

  /**
   * One field per tab position 0 to 3, filled by the adapter's getItem and instantiateItem and
   * null until then.
   */
  private OrderSellerListFragment mWaitForSendFragment;
  private OrderSellerListFragment mWaitForPayFragment;
  private OrderSellerListFragment mRefundProcessing;
  private OrderSellerListFragment mOrderAllFragment;

  /**
   * Read when a dialog button is clicked, so the filter goes to the page visible at click time
   * rather than when the dialog opened.
   */
  private int mPosition;

  @Override
  public String getTitle() {
    return "订单管理";
  }

  public static NewOrderSellerPagerFragment newInstance() {
    NewOrderSellerPagerFragment fragment = new NewOrderSellerPagerFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_order_pager, container, false);
    // Without this, onCreateOptionsMenu is not called and the filter menu item never appears.
    setHasOptionsMenu(true);
    bindViews(rootView);
    return rootView;
  }

  private void bindViews(View rootView) {
    mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
    mSlidingTabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
    setupViews();
  }

  private void setupViews() {
    mPagerAdapter = new OrderSellerPagerAdapter(getChildFragmentManager());
    mViewPager.setAdapter(mPagerAdapter);
    int green = Color.parseColor("#21AA8E");
    int grey = Color.parseColor("#AAAAAA");
    mSlidingTabLayout.setTabTextColors(grey, green);
    mSlidingTabLayout.setupWithViewPager(mViewPager);
    // The listener moves the pager to the chosen tab itself and then re-applies mTime to that
    // page. Example: after picking yesterday on tab 0, selecting tab 3 calls
    // mOrderAllFragment.Filtrate("2"). A page not yet created is skipped; it receives mTime
    // through newInstance when the adapter builds it.
    mSlidingTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
          case 0:
            mViewPager.setCurrentItem(tab.getPosition());
            if (mWaitForSendFragment != null) {
              mWaitForSendFragment.Filtrate(mTime);
            }
            break;
          case 1:
            mViewPager.setCurrentItem(tab.getPosition());
            if (mWaitForPayFragment != null) {
              mWaitForPayFragment.Filtrate(mTime);
            }
            break;
          case 2:
            mViewPager.setCurrentItem(tab.getPosition());
            if (mRefundProcessing != null) {
              mRefundProcessing.Filtrate(mTime);
            }
            break;
          case 3:
            mViewPager.setCurrentItem(tab.getPosition());
            if (mOrderAllFragment != null) {
              mOrderAllFragment.Filtrate(mTime);
            }
            break;
          default:
            break;
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });

  }

  @Override
  public void onResume() {
    super.onResume();
    // Forwards this fragment's resume to each page created so far; pages still null are skipped.
    if (mOrderAllFragment != null) {
      mOrderAllFragment.onResume();
    }
    if (mWaitForPayFragment != null) {
      mWaitForPayFragment.onResume();
    }
    if (mWaitForSendFragment != null) {
      mWaitForSendFragment.onResume();
    }
    if (mRefundProcessing != null) {
      mRefundProcessing.onResume();
    }
  }

  @Override
  public void onClick(View v) {
  }

  @Override
  public void onDestroyView() {
    // Dismissed before super so the dialog does not remain on screen after this fragment's views
    // are torn down.
    if (mAialog != null) {
      mAialog.dismiss();
    }
    super.onDestroyView();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_order_filtrate, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    if (item.getItemId() == R.id.action_filtrate) {
      // A fresh dialog is built on every tap of the filter item, and its buttons are looked up
      // from the content set here.
      mAialog = new AppCompatDialog(getActivity());
      mAialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
      mAialog.setContentView(R.layout.dialog_filtrate_action);
      mAialog.setCancelable(true);
      mAialog.show();

      Button all = (Button) mAialog.findViewById(R.id.all_btn);
      Button today = (Button) mAialog.findViewById(R.id.today_btn);
      Button yesterday = (Button) mAialog.findViewById(R.id.yesterday_btn);
      Button beforYesterday = (Button) mAialog.findViewById(R.id.before_yesterday_btn);
      Button cancel = (Button) mAialog.findViewById(R.id.cancel);

      // One listener serves all five buttons and branches on the clicked view's id. Each time
      // button sets mTime, dismisses the dialog, shows the chosen period as the menu item's title
      // and filters only the page at mPosition. The other pages pick up mTime when their tab is
      // next selected. Cancel only dismisses.
      View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          mPosition = mSlidingTabLayout.getSelectedTabPosition();

          if (v.getId() == R.id.today_btn) {
            mTime = "1";
            mAialog.dismiss();
            item.setTitle("今天");
            switch (mPosition) {
              case 0:
                mWaitForSendFragment.Filtrate(mTime);
                break;
              case 1:
                mWaitForPayFragment.Filtrate(mTime);
                break;
              case 2:
                mRefundProcessing.Filtrate(mTime);
                break;
              case 3:
                mOrderAllFragment.Filtrate(mTime);
                break;
              default:
                break;
            }
          }

          if (v.getId() == R.id.yesterday_btn) {
            mAialog.dismiss();
            item.setTitle("昨天");
            mTime = "2";
            switch (mPosition) {
              case 0:
                mWaitForSendFragment.Filtrate("2");
                break;
              case 1:
                mWaitForPayFragment.Filtrate("2");
                break;
              case 2:
                mRefundProcessing.Filtrate("2");
                break;
              case 3:
                mOrderAllFragment.Filtrate("2");
                break;
              default:
                break;
            }
          }

          if (v.getId() == R.id.before_yesterday_btn) {
            mTime = "3";
            mAialog.dismiss();
            item.setTitle("前天");
            switch (mPosition) {
              case 0:
                mWaitForSendFragment.Filtrate("3");
                break;
              case 1:
                mWaitForPayFragment.Filtrate("3");
                break;
              case 2:
                mRefundProcessing.Filtrate("3");
                break;
              case 3:
                mOrderAllFragment.Filtrate("3");
                break;
              default:
                break;
            }
          }

          if (v.getId() == R.id.all_btn) {
            mAialog.dismiss();
            mTime = "0";
            item.setTitle("筛选时间");
            switch (mPosition) {
              case 0:
                mWaitForSendFragment.Filtrate("0");
                break;
              case 1:
                mWaitForPayFragment.Filtrate("0");
                break;
              case 2:
                mRefundProcessing.Filtrate("0");
                break;
              case 3:
                mOrderAllFragment.Filtrate("0");
                break;
              default:
                break;
            }
          }
          if (v.getId() == R.id.cancel) {
            mAialog.dismiss();
          }
        }
      };

      today.setOnClickListener(listener);
      yesterday.setOnClickListener(listener);
      beforYesterday.setOnClickListener(listener);
      all.setOnClickListener(listener);
      cancel.setOnClickListener(listener);
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Builds the four pages and keeps the outer fragment's page fields pointing at the instances the
   * pager actually shows.
   */
  class OrderSellerPagerAdapter extends FragmentPagerAdapter {

    public OrderSellerPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;
      // Each page is created once, with its own order-type code and the current mTime; later calls
      // return the cached instance. Positions outside 0 to 3 yield null, but getCount limits the
      // pager to those four.
      switch (position) {

        case 0:
          if (mWaitForSendFragment == null) {
            mWaitForSendFragment =
                OrderSellerListFragment.newInstance("10", mTime);
          }
          fragment = mWaitForSendFragment;
          break;
        case 1:
          if (mWaitForPayFragment == null) {
            mWaitForPayFragment =
                OrderSellerListFragment.newInstance("11", mTime);
          }
          fragment = mWaitForPayFragment;
          break;
        case 2:
          if (mRefundProcessing == null) {
            mRefundProcessing =
                OrderSellerListFragment.newInstance("12", mTime);
          }
          fragment = mRefundProcessing;
          break;
        case 3:
          if (mOrderAllFragment == null) {
            mOrderAllFragment =
                OrderSellerListFragment.newInstance("0", mTime);
          }
          fragment = mOrderAllFragment;
          break;
        default:
          break;
      }

      return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // FragmentPagerAdapter reuses a fragment the FragmentManager already holds, for example
      // after the host is recreated, and then skips getItem. Storing the returned instance here
      // keeps the fields from staying null or pointing at a detached page.
      Fragment fragment = (Fragment) super.instantiateItem(container, position);
      switch (position) {
        case 0:
          mWaitForSendFragment = (OrderSellerListFragment) fragment;
          break;
        case 1:
          mWaitForPayFragment = (OrderSellerListFragment) fragment;
          break;
        case 2:
          mRefundProcessing = (OrderSellerListFragment) fragment;
          break;
        case 3:
          mOrderAllFragment = (OrderSellerListFragment) fragment;
          break;
        default:
          break;
      }
      return fragment;
    }

    @Override
    public int getCount() {
      // Positions 0 to 3 match the cases in getItem, instantiateItem, the tab listener and the
      // dialog.
      return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Labels the tabs in position order; any other position falls back to the superclass title.
      return position == 0 ? "已付款" : position == 1 ? "未付款" : position == 2 ? "退款处理" : position == 3 ? "全部"
          : super.getPageTitle(position);
    }
  }
}
