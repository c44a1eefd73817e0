/*
 * Base for the app's fragments: it logs lifecycle events, binds the host activity as a
 * FragmentListener on attach, and reports itself to that listener when it becomes visible.
 * Subclasses override the boolean hooks to tell the host about their title, toolbar and tab bar
 * needs, and about back handling. Intents go through the listener rather than the fragment, so
 * they are dropped while detached.
 */
package io.almezo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * BaseFragment
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; every use checks it for null.
     */
    protected FragmentListener mListener;
    private Animation.AnimationListener mAnimListener;

    public String getClassName() {
        return getClass().getSimpleName();
    }

    public String getTitle() {
        return getClassName();
    }

    public boolean shouldShowTabBar() {
        return false;
    }

    public boolean isEmbedded() {
        return false;
    }

    public boolean shouldShowToolbarBottom() {
        return true;
    }

    public boolean shouldShowToolbar() {
        return true;
    }

    public boolean onBackClicked() {
        return false;
    }

    //
    // Intents
    //

    public void startIntent(Intent intent) {
        // Without a listener, that is before attach or after detach, the intent is silently
        // ignored.
        if (mListener != null) {
            mListener.onFragmentIntent(this, intent);
        }
    }

    public void startIntentForResult(Intent intent, int requestCode) {
        if (mListener != null) {
            mListener.onFragmentIntent(this, intent, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(getClassName(), "onCreate");
    }

    @Override
    public void onResume() {
        Log.v(getClassName(), "onResume");
        super.onResume();
        // Notifies only when the fragment is visible, attached and not embedded, passing no
        // arguments.
        if (!isHidden() && mListener != null && !isEmbedded()) {
            mListener.onFragmentResumed(this, null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v(getClassName(), "onAttach");
        super.onAttach(activity);
        try {
            // A host activity that does not implement FragmentListener fails here with a clearer
            // ClassCastException message.
            mListener = (FragmentListener) activity;
            mListener.onFragmentAttached(getClassName());
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement FragmentListener");
        }
    }

    @Override
    public void onDetach() {
        Log.v(getClassName(), "onDetach");
        super.onDetach();
        mListener = null;
        KeyboardUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.v(getClassName(), "onHiddenChanged: " + hidden);
        super.onHiddenChanged(hidden);
        // Becoming visible again after a hide replays onResume, so the host is notified as on a
        // real resume.
        if (!hidden) {
            onResume();
        }
    }

    @Override
    public void onDestroy() {
        Log.v(getClassName(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.v(getClassName(), "onDestroyView");
        super.onDestroyView();
    }

    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Log.v(getClassName(), "onCreateAnimation: " + transit + " @ " + enter + " @ " + nextAnim);
        Animation anim = null;
        // A custom listener only takes effect for a nonzero animation resource; otherwise the
        // default animation is used and the listener gets no callbacks.
        if (nextAnim != 0 && mAnimListener != null) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(mAnimListener);
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return anim;
    }

    /**
     * Must be set before the transaction runs for onCreateAnimation to attach it.
     */
    public void setAnimationListener(Animation.AnimationListener animListener) {
        mAnimListener = animListener;
    }


    protected void showNetworkToast() {
        if (getContext() != null) {
        }
    }

}
