/*
 * Handles takeout actions sent by fragments: the messages action opens the conversation list, and
 * the chat action opens a chat with the shop named by the ShopID extra. Both need a logged-in
 * user; otherwise the login dialog is shown and the intent still counts as handled. Opening a chat
 * chains two asynchronous API calls, creating the conversation and then fetching its shop, then
 * stores the result in the DataStore and pushes the chat screen into R.id.container. The activity
 * and its support FragmentManager are captured in the constructor, and the other listener
 * callbacks are empty.
 */
package io.almezo.qianmoandroid.delegates;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.chat.ChatFragment;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.conversation.ConversationListFragment;
import io.almezo.data.DataStore;
import io.almezo.models.Conversation;
import io.almezo.models.Shop;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.qianmoandroid.login.LoginDialogFragment;

/**
 * Handles actions beginning with "io.almezo.takeout": the message list, and opening a chat with a
 * shop. The other listener callbacks do nothing here.
 */
public class TakeOutDelegate implements FragmentListener {

    private MainActivity mActivity;
    /**
     * Taken from the activity once at construction and used for the login dialog and the chat
     * transition.
     */
    private FragmentManager mManager;

    public TakeOutDelegate(MainActivity activity) {

        this.mActivity = activity;
        this.mManager = activity.getSupportFragmentManager();
    }

    @Override
    public void onFragmentAttached(String title) { }

    @Override
    public void onFragmentResumed(String title, Bundle savedInstanceState) { }

    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle savedInstanceState) { }

    @Override
    public void onFragmentInteraction(String title, Intent data) { }

    @Override
    public void onFragmentInteraction(String title, Fragment sender, Intent data) { }

    /**
     * Returns true for either recognised takeout action whatever the login state; any other
     * action, including other takeout-prefixed ones, returns false.
     */
    @Override
    public boolean onFragmentIntent(Fragment sender, Intent data) {

        boolean result = false;

        // The action is dereferenced with no null check, so the intent must carry one.
        String action = data.getAction();

        if (action.startsWith("io.almezo.takeout")) {

            // Read for both cases but used only by the chat case.
            String id = data.getStringExtra("ShopID");

            switch (action) {

                case "io.almezo.takeout.messages": {

                    // The AppState login flag is read at dispatch time, so each intent sees the
                    // current state.
                    if (AppState.IsLoggedIn) {
                        BaseFragment convListFrag = ConversationListFragment.newInstance();
                        TransitionHelper.with(mActivity).push(convListFrag).into(R.id.container);
                        result = true;
                    }
                    else {
                        LoginDialogFragment frag = LoginDialogFragment.newInstance();
                        // Added without a container view, so it does not replace what is shown in
                        // R.id.container.
                        mManager.beginTransaction().add(frag,"").commit();
                        result = true;
                    }
                    break;
                }

                case "io.almezo.takeout.chat": {

                    if (!AppState.IsLoggedIn) {

                        LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
                        mManager.beginTransaction().add(loginDialogFragment,"").commit();
                        result = true;
                    }
                    else {

                        final String upState = data.getStringExtra("UpState");

                        // Only the shop's API id is filled in for the create request.
                        final Conversation conversation = new Conversation();
                        conversation.shop = new Shop();
                        conversation.shop.apiId = id;



                        // The shop is fetched only after the conversation is created; a failure at
                        // either step shows a short error toast and no chat opens.
                        AlmezoVolleyClient.with(mActivity).createConversation(conversation, new AlmezoApiHandler<Conversation>() {


                            @Override
                            public void onSuccess(int statusCode, Conversation response) {


                                final Conversation StoredConversation = response;
                                AlmezoVolleyClient.with(mActivity).getShop(id,new AlmezoApiHandler<Shop>() {

                                    @Override
                                    public void onSuccess(int statusCode, Shop Shop) {

                                        // The shop on the returned conversation is replaced with
                                        // the fetched Shop before it is stored.
                                        StoredConversation.shop = Shop;

                                        DataStore.from(mActivity).StoreConversation(StoredConversation);

                                        // The chat screen gets only the stored conversation's
                                        // ApiID and the caller's UpState; no ProductID is passed
                                        // on this route.
                                        Intent intent = new Intent();
                                        intent.putExtra("ID", StoredConversation.ApiID);
                                        intent.putExtra("UpState", upState);
                                        ChatFragment fragment = ChatFragment.newInstance(intent);
                                        TransitionHelper.with(mManager).push(fragment).into(R.id.container);

                                    }

                                    @Override
                                    public void onFailure(int statusCode, String errorMessage) {
                                        Toast.makeText(mActivity, "出错了，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                });


                            }

                            @Override
                            public void onFailure(int statusCode, String errorMessage) {
                                Toast.makeText(mActivity, "出错了，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });

                        // Set once the request is sent, so true is returned before either callback
                        // runs and even if opening the chat later fails.
                        result = true;

                    };

                    break;
                }

            }

        }

        return result;

    }

    /**
     * Always false; this delegate does not handle the overload with an int.
     */
    @Override
    public boolean onFragmentIntent(Fragment sender, Intent data, int extra) { return false; }

}
