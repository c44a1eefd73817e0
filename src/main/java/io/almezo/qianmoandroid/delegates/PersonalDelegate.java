/*
 * Translates personal-section intent actions into navigation for MainActivity: each handled action
 * launches an activity, pushes a fragment into R.id.container through TransitionHelper, calls into
 * MainActivity or shows a toast. The delegate holds only the activity and its support
 * FragmentManager, both taken at construction and shared by every branch. The customer-service
 * branch is the one asynchronous path: it requires the logged-in flag, creates a conversation on
 * the server, refetches the shop, caches the conversation and only then opens the chat screen. The
 * request-code overload handles the image picker so its result goes back to the calling fragment.
 */
package io.almezo.qianmoandroid.delegates;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.apply.ApplyActivity;
import io.almezo.chat.ChatFragment;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;
import io.almezo.gallery.GalleryActivity;
import io.almezo.login.LoginActivity;
import io.almezo.models.Conversation;
import io.almezo.models.Shop;
import io.almezo.order.GroupBuyOrderListFragment;
import io.almezo.order.OrderBuyerPagerFragment;
import io.almezo.personal.PersonalAddressFragment;
import io.almezo.personal.PersonalCouponsFragment;
import io.almezo.personal.PersonalEditFragment;
import io.almezo.personal.PersonalSettingsFragment;
import io.almezo.personal.about.PersonalAboutFragment;
import io.almezo.personal.settings.PersonalInstructionFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.qianmoandroid.login.LoginDialogFragment;
import io.almezo.qr.CaptureFragment;
import io.almezo.shop.ShopDetailFragment;

/**
 * Routes intents whose action starts with io.almezo.personal to the personal section's screens and
 * activities. The attach, resume and interaction callbacks do nothing; only the two
 * onFragmentIntent overloads act.
 */
public class PersonalDelegate implements FragmentListener {

    /**
     * Context for every activity launch and toast, and for most TransitionHelper pushes.
     */
    private MainActivity mActivity;
    /**
     * Support FragmentManager cached in the constructor; used directly for the login dialog
     * transaction and, inside the network callbacks, for the chat push.
     */
    private FragmentManager mManager;

    public PersonalDelegate(MainActivity activity) {
        this.mActivity = activity;
        this.mManager = activity.getSupportFragmentManager();
    }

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

        // Actions outside this prefix return false so another delegate can take them. The intent
        // must carry an action, since startsWith is called on it directly.
        if (!action.startsWith("io.almezo.personal")) {
            return false;
        }

        // Read once before the switch; only the shop and service branches use it, and it is null
        // when the extra is absent.
        final String shopID = intent.getStringExtra("ShopID");

        switch (action) {

            case "io.almezo.personal.login":
                Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                // Launched on the activity, not the fragment, so the login result arrives at
                // MainActivity's onActivityResult under LoginActivity.REQUEST_CODE_LOGIN.
                mActivity.startActivityForResult(loginIntent, LoginActivity.REQUEST_CODE_LOGIN);
                // Slides the login screen up from the bottom; 0 means no exit animation for the
                // current screen.
                mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);

                return true;

            case "io.almezo.personal.edit":
                PersonalEditFragment editFragment = PersonalEditFragment.newInstance();
                TransitionHelper.with(mActivity)
                        .push(editFragment)
                        .into(R.id.container);
                return true;

            case "io.almezo.personal.address":
                PersonalAddressFragment addressFragment = PersonalAddressFragment.newInstance(false);
                TransitionHelper.with(mActivity)
                        .push(addressFragment)
                        .into(R.id.container);
                return true;

            case "io.almezo.personal.order":
                OrderBuyerPagerFragment orderFragment = OrderBuyerPagerFragment.newInstance();
                TransitionHelper.with(mActivity)
                        .push(orderFragment)
                        .into(R.id.container);
                return true;

            case "io.almezo.personal.apply":
                Intent applyIntent = new Intent(mActivity, ApplyActivity.class);
                // The result likewise arrives at MainActivity, under its REQUEST_CODE_APPLY.
                mActivity.startActivityForResult(applyIntent, MainActivity.REQUEST_CODE_APPLY);
                return true;

            case "io.almezo.personal.share":
                // Sharing is not available: the action is consumed with a short toast telling the
                // user it is not yet open.
                Toast.makeText(mActivity, "暂未开放分享功能，敬请期待！", Toast.LENGTH_SHORT).show();
                return true;

            case "io.almezo.personal.about":
                PersonalAboutFragment aboutFragment = PersonalAboutFragment.newInstance();
                TransitionHelper.with(mActivity)
                        .push(aboutFragment)
                        .into(R.id.container);
                return true;

            case "io.almezo.personal.settings":
                PersonalSettingsFragment settingsFragment = PersonalSettingsFragment.newInstance();
                TransitionHelper.with(mActivity)
                        .push(settingsFragment)
                        .into(R.id.container);
                return true;

            case "io.almezo.personal.logout":
                // Logout is left entirely to MainActivity; the delegate only forwards the request.
                mActivity.logout();
                return true;

            case "io.almezo.personal.scan":
                // Unlike the other screens here, the scanner factory receives the activity itself.
                CaptureFragment scanFragment = CaptureFragment.newInstance(mActivity);
                TransitionHelper.with(mActivity)
                        .push(scanFragment)
                        .into(R.id.container);
                return true;

            case "io.almezo.personal.coupon":
                PersonalCouponsFragment couponFragment = PersonalCouponsFragment.newInstance();
                TransitionHelper.with(mActivity)
                        .push(couponFragment)
                        .into(R.id.container);

                return true;

            case "io.almezo.personal.shop":
                // shopID goes to the factory as read, null included, along with the false flag.
                ShopDetailFragment detailFragment = ShopDetailFragment.newInstance(shopID, false);
                TransitionHelper.with(mActivity)
                        .push(detailFragment)
                        .into(R.id.container);
                return true;

            case "io.almezo.personal.instruction":
                PersonalInstructionFragment plf = PersonalInstructionFragment.newInstance();
                TransitionHelper.with(mActivity)
                        .push(plf)
                        .into(R.id.container);
                return true;

            case "io.almezo.personal.my.groupbuy": // 跟团
                GroupBuyOrderListFragment gbf = GroupBuyOrderListFragment.newInstance();
                TransitionHelper.with(mActivity)
                        .push(gbf)
                        .into(R.id.container);
                return true;

            case "io.almezo.personal.service":
                // A logged-out user gets the login dialog instead of a chat, and the action still
                // counts as handled.
                if (!AppState.IsLoggedIn) {
                    LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
                    // Added with no container view, so the dialog is not placed in R.id.container,
                    // and the transaction does not touch the back stack.
                    mManager.beginTransaction()
                            .add(loginDialogFragment, "")
                            .commit();
                    return true;
                }
                // The request conversation carries nothing but the shop's apiId.
                final Conversation chat = new Conversation();
                chat.shop = new Shop();
                chat.shop.apiId = shopID;
                // Two requests in sequence: createConversation first, then, only on its success,
                // getShop for the same shopID. A failure of either shows the same retry toast and
                // opens nothing.
                AlmezoVolleyClient.with(mActivity).createConversation(chat, new AlmezoApiHandler<Conversation>() {
                    @Override
                    public void onSuccess(int statusCode, final Conversation response) {
                        final Conversation conversation = response;
                        //请求后台重新获取shopName(备注）
                        AlmezoVolleyClient.with(mActivity).getShop(shopID, new AlmezoApiHandler<Shop>() {
                            @Override
                            public void onSuccess(int statusCode, Shop response) {
                                //获取shop成功后，将conversaiton中的shopName（备注）改掉
                                conversation.shop = response;
                                // The conversation is cached with the freshly fetched shop before
                                // the chat opens; ChatFragment itself receives only the
                                // conversation's ApiID under "ID".
                                DataStore.from(mActivity).StoreConversation(conversation);
                                Intent intent = new Intent();
                                intent.putExtra("ID", conversation.ApiID);
                                ChatFragment fragment = ChatFragment.newInstance(intent);
                                // Runs in the response callback, long after onFragmentIntent has
                                // already returned true.
                                TransitionHelper.with(mManager)
                                        .push(fragment)
                                        .into(R.id.container);
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                // The shop lookup failed: the conversation created by the first
                                // request is neither cached nor opened.
                                Toast.makeText(mActivity, "出错了，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        Toast.makeText(mActivity, "出错了，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
                // Returns at once; the chat screen appears later, and only if both requests
                // succeed.
                return true;

            default:
                break;
        }

        // Reached only for personal-prefixed actions that no case matches, so other delegates can
        // still try them.
        return false;
    }

    @Override
    public boolean onFragmentIntent(final Fragment fragment, Intent intent, int requestCode) {
        boolean rtn = false;

        String action = intent.getAction();

        // Same prefix gate as the two-argument overload.
        if (!action.startsWith("io.almezo.personal"))
            return rtn;

        switch (action) {
            case "io.almezo.personal.image":
                Intent newIntent = new Intent(mActivity, GalleryActivity.class);
                // A limit of 1 lets the picker return a single image.
                newIntent.putExtra("Limit", 1);
                // Started from the fragment, so the picked image comes back to that fragment's
                // onActivityResult with the caller's requestCode.
                fragment.startActivityForResult(newIntent, requestCode);
                rtn = true;
                break;
        }

        // False for every action except io.almezo.personal.image.
        return rtn;
    }
}
