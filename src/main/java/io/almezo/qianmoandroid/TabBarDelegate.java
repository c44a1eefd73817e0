/*
 * Runs the bottom tab bar with three tabs (discovery, takeout and personal), each backed by one
 * fragment created on first selection and reused afterwards. Selecting a tab clears the whole back
 * stack and hides the activity's current fragment. It then shows the cached fragment or adds it to
 * R.id.container and highlights the tab view. The personal tab opens LoginActivity instead while
 * the user is logged out, and reselecting the tab already on screen does nothing.
 */
package io.almezo.qianmoandroid;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.almezo.common.AppState;
import io.almezo.discovery.DiscoveryNewFragment;
import io.almezo.login.LoginActivity;
import io.almezo.personal.PersonalFragment;
import io.almezo.takeout.TakeOutFragment;

public class TabBarDelegate {
    private FragmentManager mFragMan;
    private MainActivity mActivity;
    /**
     * The tab bar's own root view: the three tabs are bound from inside it, and its visibility is
     * what showTabBar and hideTabBar change.
     */
    private View mContainerView;

    @Bind(R.id.tab_discovery) ViewGroup mTabDiscovery;
    @Bind(R.id.tab_takeout) ViewGroup mTabPost;
    @Bind(R.id.tab_personal) ViewGroup mTabPersonal;

    /**
     * Cached per tab and never cleared here, so a tab's fragment keeps its state between switches.
     */
    private Fragment mDiscoveryFrag;
    private Fragment mTakeOutFrag;
    private Fragment mPersonalFrag;

    public TabBarDelegate(MainActivity activity, ViewGroup containerView) {
        mActivity = activity;
        mFragMan = mActivity.getSupportFragmentManager();
        mContainerView = containerView;
        // Must run before any selectTab call, because selectTabViews uses the bound tab fields.
        ButterKnife.bind(this, mContainerView);
    }

    @OnClick({R.id.tab_discovery, R.id.tab_takeout, R.id.tab_personal})
    public void onTabClicked(View v) {
        // Maps the clicked view to a tab index: tab_discovery is 0, tab_takeout is 1 and
        // tab_personal is 2.
        int id = v.getId();
        // Discovery
        if (id == R.id.tab_discovery) {
            selectTab(0);
        }
        // Take-out
        if (id == R.id.tab_takeout) {
            selectTab(1);
        }
        // Personal
        if (id == R.id.tab_personal) {
            selectTab(2);
        }
    }

    public void showTabBar() {
        mContainerView.setVisibility(View.VISIBLE);
    }

    public void hideTabBar() {
        // GONE also frees the bar's layout space, unlike INVISIBLE.
        mContainerView.setVisibility(View.GONE);
    }

    /**
     * All three are cleared first so at most one stays selected; an id outside 0 to 2 leaves none
     * selected.
     */
    private void selectTabViews(int id) {
        mTabDiscovery.setSelected(false);
        mTabPost.setSelected(false);
        mTabPersonal.setSelected(false);

        if (id == 0) {
            mTabDiscovery.setSelected(true);
        }
        if (id == 1) {
            mTabPost.setSelected(true);
        }
        if (id == 2) {
            mTabPersonal.setSelected(true);
        }
    }

    public void selectTab(int id) {
        // Special case for personal tab
        if (id == 2 && !AppState.IsLoggedIn) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivityForResult(intent, LoginActivity.REQUEST_CODE_LOGIN);
            mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom , 0);
            return;
        }
        Fragment frag = null;

        String currentFrag = null;
        if (mActivity.mCurrentFragment != null) {
            currentFrag = mActivity.mCurrentFragment.getClassName();
            Log.i("TabDelegate", currentFrag);
        }

        switch (id) {
            // Discovery
            case 0: {
                // If the activity's current fragment already has this tab's class name, frag stays
                // null and nothing below runs; for example, tapping Discovery while
                // DiscoveryNewFragment is current leaves the screen and the highlight unchanged.
                if (currentFrag != null && currentFrag.equals(DiscoveryNewFragment.class.getSimpleName())) {
                    break;
                }
                if (mDiscoveryFrag == null) {
                    mDiscoveryFrag = DiscoveryNewFragment.newInstance();
                }
                frag = mDiscoveryFrag;
                break;
            }
            // Take-out
            case 1: {
                if (currentFrag != null && currentFrag.equals(TakeOutFragment.class.getSimpleName())) {
                    break;
                }
                if (mTakeOutFrag == null) {
                    mTakeOutFrag = TakeOutFragment.newInstance();
                }
                frag = mTakeOutFrag;
                break;
            }
            // Personal
            case 2: {
                if (currentFrag != null && currentFrag.equals(PersonalFragment.class.getSimpleName())) {
                    break;
                }
                if (mPersonalFrag == null) {
                    mPersonalFrag = PersonalFragment.newInstance(true);
                }
                frag = mPersonalFrag;
                break;
            }
        }
        if (frag != null) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops the entire back stack at once, so
            // screens pushed on top of the old tab are discarded before the switch.
            mFragMan.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Fragment toHide = mActivity.mCurrentFragment;

            FragmentTransaction trans = mFragMan.beginTransaction();
            if (toHide != null) {
                trans.hide(toHide);
                Log.i("TabBarDelegate", "ToHide: " + toHide + " @ " + toHide.isAdded() + " @ " + toHide.isHidden());
            }
            Log.i("TabBarDelegate", "ToAdd: " + frag + " @ " + frag.isAdded() + " @ " + frag.isHidden());
            // A fragment shown before is already added and only needs show; the first time, it is
            // added to the container. The transaction is not put on the back stack, so Back does
            // not undo a tab switch.
            if (frag.isAdded()) {
                trans.show(frag);
            } else {
                trans.add(R.id.container, frag);
            }
            trans.commit();

            // The highlight changes only after a switch has been committed.
            selectTabViews(id);
        }
    }
}
