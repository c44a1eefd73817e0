/*
 * Turns search-section intent actions into navigation: result, shop, product and order screens are
 * pushed into R.id.container, a phone number opens the dialer, and chat and order submission are
 * gated on AppState's login flag. Shop-scoped actions read ShopID once and return false when it is
 * null, leaving the intent to other handlers. The chat action chains two server requests before
 * caching the conversation and pushing ChatFragment with the original UpState and ProductID
 * extras.
 */
package io.almezo.qianmoandroid.delegates;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.chat.ChatFragment;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;
import io.almezo.models.Conversation;
import io.almezo.models.Shop;
import io.almezo.order.OrderProductsFragment;
import io.almezo.order.OrderSubmitFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.qianmoandroid.login.LoginDialogFragment;
import io.almezo.search.SearchProductDetailFragment;
import io.almezo.search.SearchResultFragment;
import io.almezo.shop.ShopDetailFragment;
import io.almezo.shop.ShopProductsFragment;

/**
 * Handles io.almezo.search actions. Returns false for other prefixes, and for the shop-based
 * actions when ShopID is null. The request-code overload always returns false.
 */
public class SearchDelegate implements FragmentListener {

    private MainActivity mActivity;
    /**
     * Used for the login dialog transactions and for every push made from a network callback or
     * order route.
     */
    private FragmentManager mManager;

    public SearchDelegate(MainActivity activity) {
        this.mActivity = activity;
        this.mManager = activity.getSupportFragmentManager();
    }

    /**
     * The callbacks from here to onFragmentIntent are no-ops.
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

        if (!action.startsWith("io.almezo.search"))
            return false;

        // Both ids are read up front; productID is also captured by the chat callback further
        // down.
        final String shopID = intent.getStringExtra("ShopID");
        String productID = intent.getStringExtra("ProductID");

        switch (action) {

            case "io.almezo.search.search":
                // The query is passed as read, null included.
                String query = intent.getStringExtra("QueryString");
                SearchResultFragment resultFrag = SearchResultFragment.newInstance(query);
                TransitionHelper.with(mActivity)
                        .push(resultFrag)
                        .into(R.id.container);
                return true;

            case "io.almezo.search.shop.detail":
                if (shopID != null) {
                    ShopDetailFragment detailFrag = ShopDetailFragment.newInstance(shopID,false);
                    TransitionHelper.with(mActivity)
                            .push(detailFrag)
                            .into(R.id.container);
                    return true;
                }
                break;

            case "io.almezo.search.product":
                // productID is passed as read, null included.
                SearchProductDetailFragment proDetailFrag = SearchProductDetailFragment.newInstance(productID,"");
                TransitionHelper.with(mActivity)
                        .push(proDetailFrag)
                        .into(R.id.container);
                return true;

            case "io.almezo.search.call":
                String number = intent.getStringExtra("Number");

                // An empty or missing number does nothing, yet the action is still consumed.
                if (!TextUtils.isEmpty(number)) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                    mActivity.startActivity(callIntent);
                }
                return true;

            case "io.almezo.search.shop.products":
                if (shopID != null) {
                    ShopProductsFragment spf = ShopProductsFragment.newInstance(shopID,"");
                    TransitionHelper.with(mActivity)
                            .push(spf)
                            .into(R.id.container);
                    return true;
                }
                break;
            case "io.almezo.search.chat":
                // The login check comes before any network work; a logged-out user only sees the
                // login dialog.
                if (!AppState.IsLoggedIn) {
                    LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
                    mManager.beginTransaction()
                            .add(loginDialogFragment, "")
                            .commit();
                    return true;
                }
                // Read here because the inner callback declares its own intent variable, which
                // shadows this one.
                final String upState = intent.getStringExtra("UpState");
                final Conversation chat = new Conversation();
                chat.shop = new Shop();
                chat.shop.apiId = shopID;
                // Same two-step flow as the personal service action: create the conversation,
                // refetch the shop by shopID, cache the conversation, then push the chat. Either
                // failure shows a retry toast and opens nothing.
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
                                DataStore.from(mActivity).StoreConversation(conversation);
                                Intent intent = new Intent();
                                // ChatFragment receives the conversation id plus the UpState and
                                // ProductID taken from the original search intent.
                                intent.putExtra("ID", conversation.ApiID);
                                intent.putExtra("UpState", upState);
                                intent.putExtra("ProductID", productID);
                                ChatFragment fragment = ChatFragment.newInstance(intent);
                                TransitionHelper.with(mManager)
                                        .push(fragment)
                                        .into(R.id.container);
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                Toast.makeText(mActivity, "出错了，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        Toast.makeText(mActivity, "出错了，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
                // Returns before either request completes.
                return true;

            case "io.almezo.search.order":
                // ShopID is checked before login, so with no ShopID even a logged-out user gets no
                // dialog and the method returns false.
                if (shopID != null) {

                    if (!AppState.IsLoggedIn) { // 未登录弹出提示
                        LoginDialogFragment frag = LoginDialogFragment.newInstance();
                        mManager.beginTransaction()
                                .add(frag, "")
                                .commit();
                        return true;
                    }

                    // Reached only with a ShopID and the logged-in flag set.
                    OrderSubmitFragment submitFragment = OrderSubmitFragment.newInstance(shopID);
                    TransitionHelper.with(mManager)
                            .push(submitFragment)
                            .into(R.id.container);
                    return true;
                }
                break;

            case "io.almezo.search.order.products":
                // Unlike order, listing a shop's order products does not require login.
                if (shopID != null) {
                    OrderProductsFragment orderFragment = OrderProductsFragment.newInstance(shopID,"");
                    TransitionHelper.with(mManager)
                            .push(orderFragment)
                            .into(R.id.container);
                    return true;
                }
                break;

            default:
                break;
        }

        // Reached by unknown search actions and by the shop-scoped ones when ShopID is null.
        return false;
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {

        boolean rtn = false;

        return rtn;
    }
}
