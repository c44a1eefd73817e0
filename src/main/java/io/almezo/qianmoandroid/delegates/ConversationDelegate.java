/*
 * Opens a chat screen from a conversation intent. onFragmentIntent checks the action prefix; for
 * the one known action it builds a ChatFragment from the whole intent and pushes it with the
 * fragment manager captured at construction.
 */
package io.almezo.qianmoandroid.delegates;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import io.almezo.chat.ChatFragment;
import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;

/**
 * Handles a single action, "io.almezo.conversation.chat", by pushing a ChatFragment into
 * R.id.container. All other callbacks do nothing.
 */
public class ConversationDelegate implements FragmentListener {

    private MainActivity mActivity;
    private FragmentManager mManager;

    public ConversationDelegate(MainActivity activity) {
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
        // A null action throws here, because getAction is read without a check; other prefixes
        // return false.
        if (!action.startsWith("io.almezo.conversation")) {
            return false;
        }

        switch (action) {
            case "io.almezo.conversation.chat":
                // The whole intent, rather than selected extras, goes to ChatFragment.newInstance,
                // so no extra is read or checked here.
                ChatFragment chatFragment = ChatFragment.newInstance(intent);
                TransitionHelper.with(mManager)
                        .push(chatFragment)
                        .into(R.id.container);
                return true;
            // Other actions under the conversation prefix are unhandled.
            default:
                return false;
        }
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int code) {

        return false;
    }
}
