/*
 * Carries out fragment requests that the publishing activity forwards to it. Of its callbacks,
 * only the three-argument interaction acts, opening the gallery picker for the fragment that
 * asked.
 */
package io.almezo.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.gallery.GalleryActivity;

public class PublishDelegate implements FragmentListener {
    private PublishActivity mActivity;
    private FragmentManager mManager;
    public static final String TAG = "PublishDelegate";

    public PublishDelegate(PublishActivity activity) {
        this.mActivity = activity;
        this.mManager = activity.getSupportFragmentManager();
    }

    public void onFragmentAttached(String tag) {

    }

    public void onFragmentResumed(String tag, Bundle intent) {

    }

    public void onFragmentResumed(BaseFragment fragment, Bundle intent) {
    }

    public void onFragmentInteraction(String tag, Intent intent) {
        Log.i(TAG, "FragmentInteraction: " + tag + " @ " + intent);
    }

    /**
     * For the GALLERY tag, a RequestCode of 0 (also the default when the extra is absent) starts
     * nothing. Otherwise GalleryActivity opens with the given Limit, which defaults to 1. Starting
     * it from the caller fragment delivers the result to that fragment's onActivityResult with the
     * same code.
     */
    public void onFragmentInteraction(String tag, Fragment caller, Intent args) {
        if (tag.equals(PublishPostFragment.GALLERY) && args != null) {
            int requestCode = args.getIntExtra("RequestCode", 0);
            int limit = args.getIntExtra("Limit", 1);
            if (requestCode != 0) {
                Intent intent = new Intent(mActivity, GalleryActivity.class);
                intent.putExtra("Limit", limit);
                caller.startActivityForResult(intent, requestCode);
            }
        }
    }

    public boolean onFragmentIntent(Fragment caller, Intent intent) {
        return false;
    }

    public boolean onFragmentIntent(Fragment caller, Intent intent, int requestCode) {
        return false;
    }
}
