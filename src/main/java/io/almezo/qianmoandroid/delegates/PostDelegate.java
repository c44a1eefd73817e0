/*
 * Maps post-section intent actions to a login dialog, the publish activity, a photo viewer, or
 * shop and reply screens pushed into R.id.container, using the MainActivity and FragmentManager
 * captured at construction. Publishing needs the logged-in flag and a stored user record that has
 * a shop; otherwise the user gets the login dialog or a toast instead.
 */
package io.almezo.qianmoandroid.delegates;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;
import io.almezo.gallery.PhotoViewer;
import io.almezo.models.Post;
import io.almezo.models.Shop;
import io.almezo.models.User;
import io.almezo.post.shop.PostReplyFragment;
import io.almezo.publish.PublishActivity;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.qianmoandroid.login.LoginDialogFragment;
import io.almezo.shop.ShopDetailFragment;

import java.util.ArrayList;

/**
 * Handles io.almezo.post actions. Returns false for other prefixes, and for shop.detail or reply
 * when the needed extra is missing. The request-code overload handles nothing and always returns
 * false.
 */
public class PostDelegate implements FragmentListener {

    private MainActivity mActivity;
    private FragmentManager mManager;

    public PostDelegate(MainActivity activity) {
        this.mActivity = activity;
        this.mManager = activity.getSupportFragmentManager();
    }

    /**
     * The lifecycle and interaction callbacks are no-ops; only the onFragmentIntent overloads
     * answer.
     */
    @Override
    public void onFragmentAttached(String name) {

    }

    @Override
    public void onFragmentResumed(String name, Bundle data) {

    }

    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle data) {

    }

    @Override
    public void onFragmentInteraction(String tag, Intent data) {

    }

    @Override
    public void onFragmentInteraction(String tag, Fragment fragment, Intent data) {

    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {

        String action = intent.getAction();

        if (!action.startsWith("io.almezo.post"))
            return false;

        String shopID = intent.getStringExtra("ShopID");
        // Both extras are read for every action, though only shop.detail and reply use them.
        Post post = intent.getParcelableExtra("Post");

        switch (action) {

            case "io.almezo.post.loginDialog":
                LoginDialogFragment frag = LoginDialogFragment.newInstance();
                mManager.beginTransaction()
                        .add(frag, "")
                        .commit();
                return true;

            case "io.almezo.post.publish":
                if (!AppState.IsLoggedIn) {
                    LoginDialogFragment frag1 = LoginDialogFragment.newInstance();
                    mManager.beginTransaction()
                            .add(frag1, "")
                            .commit();
                    return true;
                }

                // The user is looked up in the local DataStore by the username kept in AppState,
                // not fetched from the server.
                User user = DataStore.from(mActivity).GetUser(AppState.Username);
                Shop shop = user.shop;
                if (shop != null) {
                    Intent publishIntent = new Intent(mActivity, PublishActivity.class);
                    publishIntent.putExtra("ShopID", shop.apiId);
                    publishIntent.putExtra("BaseUrl", AppState.BASE_URL);
                    // The publish screen gets the shop id, the API base URL and the session token
                    // prefixed with the bearer scheme.
                    publishIntent.putExtra("Token", "bearer " + AppState.Token);
                    // The result returns to the activity under REQUEST_CODE_PUBLISH, not to the
                    // sending fragment.
                    mActivity.startActivityForResult(publishIntent, MainActivity.REQUEST_CODE_PUBLISH);
                    mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
                } else {
                    // Shown when the logged-in user's record has no shop, telling them only shop
                    // owners can publish; the action is still reported as handled.
                    Toast.makeText(mActivity, "必须是店家才能发布动态!", Toast.LENGTH_SHORT).show();
                }
                return true;

            case "io.almezo.post.image.show":

                // Index defaults to 0, so the viewer opens on the first URL when no position is
                // given.
                ArrayList<String> urls = intent.getStringArrayListExtra("UrlList");
                int order = intent.getIntExtra("Index", 0);
                PhotoViewer.with(mActivity).show(urls, order);

                return true;

            case "io.almezo.post.shop.detail":
                // A null ShopID leaves the action unhandled: control breaks out and the method
                // returns false.
                if (shopID != null) {
                    ShopDetailFragment shopDetailFragment = ShopDetailFragment.newInstance(shopID, false);
                    TransitionHelper.with(mManager)
                            .push(shopDetailFragment)
                            .into(R.id.container);
                    return true;
                }
                break;

            case "io.almezo.post.reply":
                if (post != null) {
                    TransitionHelper.with(mManager)
                            .push(PostReplyFragment.newInstance(post))
                            .into(R.id.container);
                    return true;
                }
                break;

            default:
                break;
        }

        // Also reached by shop.detail and reply when their extras are missing.
        return false;
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {

        // No post action is launched with a request code, so every call reports unhandled.
        boolean rtn = false;

        return rtn;
    }
}
