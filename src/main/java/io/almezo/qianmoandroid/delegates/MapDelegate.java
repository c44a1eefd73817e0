/*
 * Handles two map-related actions for fragments. One brings in the search screen with present, and
 * the other pushes a shop detail screen; both go into R.id.container. Unlike the discovery and
 * manage delegates, the result starts as false and is set to true only in a matched case. Unknown
 * actions under the prefix therefore fall through unclaimed. The request-code overload and the
 * lifecycle and interaction callbacks do nothing.
 */
package io.almezo.qianmoandroid.delegates;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.search.SearchFragment;
import io.almezo.shop.ShopDetailFragment;

public class MapDelegate implements FragmentListener {

    private MainActivity mActivity;
    private FragmentManager mManager;

    public MapDelegate(MainActivity activity) {
        mActivity = activity;
        mManager = activity.getSupportFragmentManager();
    }

    /**
     * These callbacks are empty; only the plain onFragmentIntent has behaviour in this class.
     */
    @Override
    public void onFragmentAttached(String s) {

    }

    @Override
    public void onFragmentResumed(String s, Bundle bundle) {

    }

    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle bundle) {

    }

    @Override
    public void onFragmentInteraction(String s, Intent intent) {

    }

    @Override
    public void onFragmentInteraction(String s, Fragment fragment, Intent intent) {

    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {

        boolean intercept = false;

        String action = intent.getAction();
        // The prefix test is a plain string match, so "io.almezo.map_shop" passes it as well as
        // "io.almezo.map.search".
        if (action.startsWith("io.almezo.map")) {

            switch (action) {

                case "io.almezo.map.search": {
                    BaseFragment searchFragment = SearchFragment.newInstance();
                    TransitionHelper.with(mActivity).present(searchFragment).into(R.id.container);
                    intercept = true;
                    break;
                }

                case "io.almezo.map_shop": {
                    String shopID = intent.getStringExtra("ShopID");
                    // ShopID is not checked, so a missing extra reaches the fragment as null.
                    ShopDetailFragment frag = ShopDetailFragment.newInstance(shopID, false);
                    TransitionHelper.with(mManager).push(frag).into(R.id.container);
                    intercept = true;
                    break;
                }

                default:
                    break;
            }
        }
        return intercept;
    }

    /**
     * Always returns false, so no intent that carries a request code is claimed here.
     */
    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
        return false;
    }
}
