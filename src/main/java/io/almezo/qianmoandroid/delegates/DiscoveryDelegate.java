/*
 * Handles navigation requests from fragments whose action begins with "io.almezo.discovery". Each
 * exact action string leads to one of three things: a fragment shown in R.id.container, a login
 * dialog, or a started activity. Both fields are set once in the constructor and shared by every
 * branch. Some branches build the transition from the activity and others from its support
 * FragmentManager. The two-argument onFragmentIntent covers plain navigation, while the overload
 * with a request code starts an activity whose result returns to the calling fragment.
 */
package io.almezo.qianmoandroid.delegates;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import io.almezo.apply.ApplyActivity;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.conversation.ConversationListFragment;
import io.almezo.landmark.LandmarkActivity;
import io.almezo.map.MapFragment;
import io.almezo.map.WebFragment;
import io.almezo.post.PostFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.qianmoandroid.login.LoginDialogFragment;
import io.almezo.qr.CaptureFragment;
import io.almezo.search.SearchFragment;
import io.almezo.search.SearchProductDetailFragment;
import io.almezo.shop.ShopDetailFragment;
import io.almezo.shop.ShopFavoritesFragment;
import io.almezo.shop.ShopFragment;

/**
 * Routes fragment intents whose action starts with "io.almezo.discovery" to screens shown in
 * R.id.container. The boolean result tells the caller whether this delegate took the intent.
 */
public class DiscoveryDelegate implements FragmentListener {

    /**
     * The owning activity serves as the context for new activities and as the transition host; it
     * also receives the apply activity's result.
     */
    private MainActivity mActivity;
    private FragmentManager mManager;

    /**
     * Caches the activity's support FragmentManager so the login dialog and the manager-based
     * transitions use the manager that this activity owns.
     */
    public DiscoveryDelegate(MainActivity activity) {
        mActivity = activity;
        mManager = activity.getSupportFragmentManager();
    }

    /**
     * The attach, resume and interaction callbacks have empty bodies, so this delegate reacts only
     * through the onFragmentIntent overloads.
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

    /**
     * Returns true when the intent was consumed. The result starts as true and is cleared in three
     * cases: a foreign prefix, an unknown action under the prefix, or a detail action without its
     * ID extra. For example, "io.almezo.discovery.shop" without ShopID returns false and shows
     * nothing.
     */
    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {

        boolean intercept = true;

        String action = intent.getAction();
        // The prefix test runs first, so the switch only sees discovery actions. Matching inside
        // the switch is exact, so "io.almezo.discovery.maps" falls to default and returns false.
        if (!action.startsWith("io.almezo.discovery")) {
            intercept = false;
        } else {

            switch (action) {

                case "io.almezo.discovery.map": {
                    BaseFragment mapFragment = MapFragment.newInstance();
                    TransitionHelper.with(mActivity).push(mapFragment).into(R.id.container);
                    break;
                }

                case "io.almezo.discovery.search": {
                    BaseFragment searchFragment = SearchFragment.newInstance();
                    // Search is shown with present, while the other screens in this method are
                    // pushed.
                    TransitionHelper.with(mActivity).present(searchFragment).into(R.id.container);
                    break;
                }

                case "io.almezo.discovery.scan": {
                    // CaptureFragment takes the activity itself in its factory, unlike the
                    // no-argument factories around it.
                    CaptureFragment scanFragment = CaptureFragment.newInstance(mActivity);
                    TransitionHelper.with(mActivity).push(scanFragment).into(R.id.container);
                    break;
                }

                case "io.almezo.discovery.nearby": {
                    BaseFragment nearbyFrag = ShopFragment.newInstance();
                    TransitionHelper.with(mActivity).push(nearbyFrag).into(R.id.container);
                    break;
                }

                case "io.almezo.discovery.fav": {
                    // Favorites and messages are gated on the global login flag. When the user is
                    // logged out, a LoginDialogFragment is added with an empty tag and no
                    // container, and intercept stays true. The caller therefore treats the intent
                    // as handled even though the requested screen is not opened.
                    if (AppState.IsLoggedIn) {
                        BaseFragment favFrag = ShopFavoritesFragment.newInstance();
                        TransitionHelper.with(mActivity).push(favFrag).into(R.id.container);
                    } else {
                        LoginDialogFragment frag = LoginDialogFragment.newInstance();
                        mManager.beginTransaction().add(frag, "").commit();
                    }
                    break;
                }

                case "io.almezo.discovery.messages": {
                    if (AppState.IsLoggedIn) {
                        BaseFragment convListFrag = ConversationListFragment.newInstance();
                        TransitionHelper.with(mActivity).push(convListFrag).into(R.id.container);
                    } else {
                        LoginDialogFragment frag = LoginDialogFragment.newInstance();
                        mManager.beginTransaction().add(frag, "").commit();
                    }
                    break;
                }

                case "io.almezo.discovery.post": {

                    PostFragment postFragment = PostFragment.newInstance();
                    TransitionHelper.with(mActivity).push(postFragment).into(R.id.container);

                    break;
                }

                case "io.almezo.discovery.shop": {

                    // A missing ShopID clears intercept, so nothing is pushed and the caller sees
                    // false.
                    String shopID = intent.getStringExtra("ShopID");
                    if (shopID != null) {
                        ShopDetailFragment shopDetailFragment = ShopDetailFragment.newInstance(shopID, false);
                        // This branch and the product and ad branches build the transition from
                        // the FragmentManager rather than from the activity.
                        TransitionHelper.with(mManager).push(shopDetailFragment).into(R.id.container);
                    } else {
                        intercept = false;
                    }
                    break;
                }

                case "io.almezo.discovery.product": {

                    String productID = intent.getStringExtra("ProductID");
                    if (productID != null) {
                        // The second factory argument is always an empty string here, as it is in
                        // the ad branch.
                        SearchProductDetailFragment productDetailFragment = SearchProductDetailFragment.newInstance(productID, "");
                        TransitionHelper.with(mManager).push(productDetailFragment).into(R.id.container);
                    } else {
                        intercept = false;
                    }
                    break;
                }

                case "io.almezo.discovery.apply": {
                    // Apply opens an activity rather than a fragment. Because MainActivity starts
                    // it, the result reaches the activity's onActivityResult tagged with
                    // REQUEST_CODE_APPLY.
                    final Intent applyIntent = new Intent(mActivity, ApplyActivity.class);
                    mActivity.startActivityForResult(applyIntent, MainActivity.REQUEST_CODE_APPLY);
                    break;
                }

                case "io.almezo.discovery.ad": {
                    // AdType picks the target and AdUrl carries its key: a page address for "Web",
                    // a shop ID for "Shop" and a product ID for "Product". So AdType "Shop" with a
                    // shop ID in AdUrl opens the same detail screen as the shop action. Any other
                    // AdType returns false.
                    String adType = intent.getStringExtra("AdType");
                    String adUrl = intent.getStringExtra("AdUrl");

                    if (adType.equals("Web")) {
                        WebFragment frag = WebFragment.newInstance(adUrl, "");
                        TransitionHelper.with(mManager).push(frag).into(R.id.container);
                    } else if (adType.equals("Shop")) {
                        ShopDetailFragment shopDetailFragment = ShopDetailFragment.newInstance(adUrl, false);
                        TransitionHelper.with(mManager).push(shopDetailFragment).into(R.id.container);
                    } else if (adType.equals("Product")) {
                        SearchProductDetailFragment productDetailFragment = SearchProductDetailFragment.newInstance(adUrl, "");
                        TransitionHelper.with(mManager).push(productDetailFragment).into(R.id.container);
                    } else {
                        intercept = false;
                    }
                    break;
                }

                default: {
                    intercept = false;
                    break;
                }
            }
        }
        return intercept;
    }

    /**
     * Only "io.almezo.discovery.selectAddress" is handled here. LandmarkActivity is started from
     * the requesting fragment, so its result returns to that fragment under the caller's
     * requestCode. Every other action returns false.
     */
    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
        String action = intent.getAction();
        boolean handled = false;

        if (action.startsWith("io.almezo.discovery")) {
            switch (action) {
                case "io.almezo.discovery.selectAddress": {
                    Intent newIntent = new Intent();
                    newIntent.setClass(mActivity, LandmarkActivity.class);
                    fragment.startActivityForResult(newIntent, requestCode);
                    // The new screen slides in from the bottom, and passing 0 as the exit
                    // animation leaves the current screen without one.
                    mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
                    handled = true;
                    break;
                }

                default:
                    break;
            }

        }

        return handled;
    }
}
