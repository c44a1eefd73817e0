/*
 * Implements FragmentListener without behaviour. Every lifecycle and interaction callback is
 * empty, and both onFragmentIntent overloads return false, so any caller asking it gets false for
 * every intent.
 */
package io.almezo.qianmoandroid.delegates;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.qianmoandroid.MainActivity;

public class MultiCaptureDelegate implements FragmentListener{

    private MainActivity mActivity;
    private FragmentManager mManager;

    /**
     * Stores the activity and its support FragmentManager in the same way as the other delegates.
     */
    public MultiCaptureDelegate(MainActivity activity) {
        mActivity = activity;
        mManager = activity.getSupportFragmentManager();
    }


    @Override
    public void onFragmentAttached(String tag) {

    }

    @Override
    public void onFragmentResumed(String tag, Bundle savedInstanceState) {

    }

    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle savedInstanceState) {

    }

    @Override
    public void onFragmentInteraction(String tag, Intent intent) {

    }

    @Override
    public void onFragmentInteraction(String tag, Fragment from, Intent intent) {

    }

    /**
     * Reports the intent as not handled whatever its action or request code.
     */
    @Override
    public boolean onFragmentIntent(Fragment from, Intent intent) {
        return false;
    }

    @Override
    public boolean onFragmentIntent(Fragment from, Intent intent, int requestCode) {
        return false;
    }
}
