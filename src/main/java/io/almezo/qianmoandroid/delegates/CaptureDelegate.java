/*
 * Turns an intent whose action names a scan result into a screen change. onFragmentIntent filters
 * on the action prefix, switches on the full action, reads the extras that action needs, and
 * pushes a new fragment built by that fragment's newInstance factory. Every push goes through
 * TransitionHelper with the fragment manager taken from the activity at construction. The delegate
 * holds no other state. The three-argument onFragmentIntent variant never handles anything.
 */
package io.almezo.qianmoandroid.delegates;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.map.WebFragment;
import io.almezo.order.OrderFacePayFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.shelf.ShelfMultiScanResultFragment;
import io.almezo.shop.ShopDetailFragment;

import java.util.ArrayList;

/**
 * Opens screens for actions under the "io.almezo.qr" prefix by pushing a fragment into
 * R.id.container. The lifecycle and interaction callbacks do nothing. Returning false means the
 * intent was not handled here.
 */
public class CaptureDelegate implements FragmentListener {

    private MainActivity mActivity;
    /**
     * Fetched once in the constructor from the activity and reused by every push below.
     */
    private FragmentManager mManager;

    public CaptureDelegate(MainActivity activity) {
        mActivity = activity;
        mManager = activity.getSupportFragmentManager();
    }

    @Override
    public void onFragmentAttached(String tag) {

    }

    @Override
    public void onFragmentResumed(String tag, Bundle args) {

    }

    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle results) {

    }

    @Override
    public void onFragmentInteraction(String tag, Intent intent) {

    }

    @Override
    public void onFragmentInteraction(String tag, Fragment fragment, Intent intent) {

    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {
        String action = intent.getAction();
        // The intent must carry an action, because it is read without a null check. Anything
        // outside the "io.almezo.qr" prefix is reported as not handled.
        if (!action.startsWith("io.almezo.qr")) {
            return false;
        }

        // ShopID is read before the switch because both the shop detail and pay cases use it; the
        // web and multi-edit cases ignore it. A missing extra yields null.
        String shopID = intent.getStringExtra("ShopID");

        switch (action) {
            case "io.almezo.qr.shop.detail":
                // Without a ShopID nothing is pushed and false is returned, which leaves the
                // intent unhandled.
                if (shopID != null) {
                    ShopDetailFragment shopDetailFragment = ShopDetailFragment.newInstance(shopID, false);
                    TransitionHelper.with(mManager)
                            .push(shopDetailFragment)
                            .into(R.id.container);
                    return true;
                }
                return false;
            case "io.almezo.qr.pay": {
                if (shopID != null) {
                    OrderFacePayFragment payFrag = OrderFacePayFragment.newInstance(shopID, "");
                    TransitionHelper.with(mManager)
                            .push(payFrag)
                            .into(R.id.container);
                }
                return true;
            }
            case "io.almezo.qr.web": {
                // Url and BeeCode are passed on as read, with no null check, so a missing extra
                // reaches WebFragment as null.
                String href = intent.getStringExtra("Url");
                String beeCode = intent.getStringExtra("BeeCode");
                WebFragment frag = WebFragment.newInstance(href, beeCode);
                TransitionHelper.with(mManager)
                        .push(frag)
                        .into(R.id.container);
                return true;
            }
            case "io.almezo.qr.multi.edit": {
                // The UPCs string list is handed over unchecked; a missing extra gives null.
                ArrayList<String> list = intent.getStringArrayListExtra("UPCs");
                ShelfMultiScanResultFragment multiScanResultFragment = ShelfMultiScanResultFragment.newInstance(list);
                TransitionHelper.with(mManager)
                        .push(multiScanResultFragment)
                        .into(R.id.container);
                return true;
            }
            // An action with the qr prefix but none of the four known suffixes is reported as
            // unhandled, for example io.almezo.qr.other.
            default:
                return false;
        }
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int code) {

        return false;
    }
}
