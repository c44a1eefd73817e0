/*
 * Callbacks a host activity implements for its fragments. BaseFragment casts the activity to this
 * type on attach and calls it for attach, resume and intent requests.
 */
package io.almezo.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * FragmentListener
 */
public interface FragmentListener {

    /** Fragment interaction */
    public void onFragmentInteraction(String tag, Intent data);
    public void onFragmentInteraction(String tag, Fragment fragment, Intent data);

    /** Fragment life cycle */
    public void onFragmentAttached(String tag);
    public void onFragmentResumed(BaseFragment fragment, Bundle arg);
    public void onFragmentResumed(String tag, Bundle arg);

    /** Fragment can start new intent */
    public boolean onFragmentIntent(Fragment fragment, Intent intent);
    /**
     * Used by startIntentForResult; BaseFragment ignores the boolean returned by both overloads.
     */
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode);
}
