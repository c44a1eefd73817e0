/*
 * Routes discovery intents to shop screens. After the prefix check, the action chooses between a
 * shop detail screen keyed by ShopID and a scene screen keyed by SceneName and SceneID. Each is
 * pushed through TransitionHelper bound to the activity. Extras are read only inside the case that
 * uses them.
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
import io.almezo.shop.ShopDetailFragment;
import io.almezo.shop.ShopSceneFragment;

/**
 * Handles actions under the "io.almezo.discover" prefix: shop detail and scene listings, each
 * pushed into R.id.container. Every other callback is a no-op.
 */
public class DiscoverDelegate implements FragmentListener {

    private MainActivity mActivity;
    private FragmentManager mManager;

    public DiscoverDelegate(MainActivity activity) {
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
        // getAction is used without a null check, so an intent with no action throws before any
        // case is tried.
        if (!action.startsWith("io.almezo.discover")) {
            return false;
        }

        switch (action) {
            case "io.almezo.discover.detail": {
                // ShopID is passed unchecked, so a missing extra reaches ShopDetailFragment as
                // null. The second argument is fixed at false, where the chat path forwards its
                // InChat extra.
                String shopID = intent.getStringExtra("ShopID");
                BaseFragment frag = ShopDetailFragment.newInstance(shopID, false);
                TransitionHelper.with(mActivity)
                        .push(frag)
                        .into(R.id.container);
                return true;
            }
            case "io.almezo.discover.scene": {
                String sceneName = intent.getStringExtra("SceneName");
                // Both scene extras are forwarded as read, name first and ID second, in the order
                // newInstance takes them.
                String sceneID = intent.getStringExtra("SceneID");
                BaseFragment sceneFragment = ShopSceneFragment.newInstance(sceneName, sceneID);
                TransitionHelper.with(mActivity).push(sceneFragment).into(R.id.container);
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int code) {

        return false;
    }
}
