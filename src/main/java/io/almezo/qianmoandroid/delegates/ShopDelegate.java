/*
 * Dispatches shop-related intents from fragments: onFragmentIntent switches on the action string,
 * reads the ShopID and ProductID extras up front, and for most actions pushes a newly built
 * fragment into R.id.container through TransitionHelper, returning true only when it acted. The
 * phone action hands off to the system dialer. The chat action either shows the login dialog or
 * chains two asynchronous API calls, creating a conversation and then fetching the shop, before it
 * stores the conversation and opens the chat screen. The activity and its support FragmentManager
 * are held for the delegate's lifetime, and the remaining listener callbacks are empty.
 */
package io.almezo.qianmoandroid.delegates;

import android.content.Intent;
import android.net.Uri;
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
import io.almezo.data.DataStore;
import io.almezo.manage.ManageExpenseFragment;
import io.almezo.map.ShopMapFragment;
import io.almezo.models.Conversation;
import io.almezo.models.Shop;
import io.almezo.order.OrderFacePayFragment;
import io.almezo.order.OrderProductsFragment;
import io.almezo.post.ShopPostsFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.qianmoandroid.login.LoginDialogFragment;
import io.almezo.qr.ShopGatheringQrCodeFragment;
import io.almezo.search.GroupBuyProductDetailFragment;
import io.almezo.search.SearchProductDetailFragment;
import io.almezo.shop.ShopDetailFragment;
import io.almezo.shop.ShopFansFragment;
import io.almezo.shop.ShopMoreFragment;
import io.almezo.shop.ShopProductsFragment;
import io.almezo.shop.ShopReviewsFragment;

/**
 * Routes intents whose action begins with "io.almezo.shop" to shop screens in R.id.container, or
 * to the phone dialer. The other listener callbacks do nothing here.
 */
public class ShopDelegate implements FragmentListener {

    /**
     * Host activity, used as the context for API calls, toasts, the data store, starting the
     * dialer and some of the transitions.
     */
    private MainActivity mActivity;
    /**
     * Support FragmentManager fetched once in the constructor; most transitions and the login
     * dialog go through it.
     */
    private FragmentManager mManager;

    public ShopDelegate(MainActivity activity) {

        this.mActivity = activity;
        mManager = activity.getSupportFragmentManager();
    }

    @Override
    public void onFragmentAttached(String title) { }

    @Override
    public void onFragmentResumed(String title, Bundle savedInstanceState) { }

    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle savedInstanceState) { }

    @Override
    public void onFragmentInteraction(String title, Intent intent) { }

    @Override
    public void onFragmentInteraction(String title, Fragment fragment, Intent intent) { }

    /**
     * Returns true when the action is recognised and the extras it needs are present, and false
     * otherwise. For chat, true means the request was started, not that the chat opened.
     */
    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {

        boolean result = false;

        // The action is dereferenced with no null check, so callers must set an action on the
        // intent.
        String action = intent.getAction();

        // Only actions with this prefix reach the switch; a prefixed action with no matching case
        // leaves result false.
        if(action.startsWith("io.almezo.shop")) {

            // Both extras are read once for every case and either may be null; each case checks
            // only the one it needs.
            String shopID = intent.getStringExtra("ShopID");
            String productID = intent.getStringExtra("ProductID");

            switch (action) {

                case "io.almezo.shop.qr": {

                    // Without a ShopID nothing is pushed and false is returned; most cases below
                    // use the same guard.
                    if (shopID != null) {
                        ShopGatheringQrCodeFragment qrCodeFragment = ShopGatheringQrCodeFragment.newInstance(shopID);
                        TransitionHelper.with(mManager).push(qrCodeFragment).into(R.id.container);
                        result = true;
                    }
                    break;
                }

                case "io.almezo.shop.facepay": {
                    if(shopID != null) {
                        // The second argument is always an empty string from this route.
                        OrderFacePayFragment facePayFragment  = OrderFacePayFragment.newInstance(shopID, "");
                        TransitionHelper.with(mManager).push(facePayFragment).into(R.id.container);
                        result = true;
                    }
                    break;
                }

                case "io.almezo.shop.products": {
                    // InChat is passed on exactly as read and may be null; only ShopID is checked.
                    final String InChat = intent.getStringExtra("InChat");
                    if (shopID != null) {
                        ShopProductsFragment productsFragment = ShopProductsFragment.newInstance(shopID,InChat);
                        TransitionHelper.with(mActivity).push(productsFragment).into(R.id.container);
                        result = true;
                    }
                    break;
                }

                case "io.almezo.shop.posts": {

                    if (shopID != null) {
                        ShopPostsFragment postsFragment = ShopPostsFragment.newInstance(shopID);
                        TransitionHelper.with(mActivity).push(postsFragment).into(R.id.container);
                        result = true;
                    }

                    break;
                }

                case "io.almezo.shop.fans": {
                    if (shopID != null) {
                        ShopFansFragment fansFragment = ShopFansFragment.newInstance(shopID);
                        TransitionHelper.with(mActivity).push(fansFragment).into(R.id.container);
                        result = true;
                    }
                    break;
                }

                case "io.almezo.shop.order": {
                    if (shopID != null) {
                        OrderProductsFragment orderFragment = OrderProductsFragment.newInstance(shopID, "");
                        TransitionHelper.with(mActivity).push(orderFragment).into(R.id.container);
                        result = true;
                    }
                    break;
                }

                case "io.almezo.shop.reviews": {

                    if (shopID != null) {
                        ShopReviewsFragment frag = ShopReviewsFragment.newInstance(shopID);
                        TransitionHelper.with(mManager).push(frag).into(R.id.container);
                        result = true;
                    }

                    break;
                }

                case "io.almezo.shop.more": {

                    // Unlike the other screens, this one needs no ShopID: CategoryID is passed on
                    // even when null, so this case always returns true.
                    final String catID = intent.getStringExtra("CategoryID");
                    ShopMoreFragment frag = ShopMoreFragment.newInstance(catID);
                    TransitionHelper.with(mManager).push(frag).into(R.id.container);
                    result = true;

                    break;
                }

                case "io.almezo.shop.detail": {

                    if (shopID != null) {
                        ShopDetailFragment shopDetailFragment = ShopDetailFragment.newInstance(shopID, false);
                        TransitionHelper.with(mManager).push(shopDetailFragment).into(R.id.container);
                        result = true;
                    }
                    break;
                }

                case "io.almezo.shop.phone": {

                    String number = intent.getStringExtra("Number");

                    // Null, empty or whitespace-only numbers are rejected, for example "  " trims
                    // to "" and returns false; a number that passes is put into the tel: URI
                    // untrimmed.
                    if (number != null && !number.trim().equals("")) {

                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user.
                        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                        mActivity.startActivity(phoneIntent);
                        result = true;
                    }

                    break;
                }

                case "io.almezo.shop.map": {

                    if (shopID != null) {
                        ShopMapFragment mapFragment = ShopMapFragment.newInstance(shopID);
                        TransitionHelper.with(mManager).push(mapFragment).into(R.id.container);
                        result = true;
                    }
                    break;
                }

                case "io.almezo.shop.product.detail": {

                    // Both product detail cases key off ProductID rather than ShopID.
                    if (productID != null) {
                        String Chat = intent.getStringExtra("InChat");
                        SearchProductDetailFragment productDetailFragment = SearchProductDetailFragment.newInstance(productID, Chat);
                        TransitionHelper.with(mManager).push(productDetailFragment).into(R.id.container);
                        result = true;
                    }

                    break;
                }

                case "io.almezo.shop.groupbuy.product.detail": {
                    if (productID != null) {
                        GroupBuyProductDetailFragment GbProductDetailFragment = GroupBuyProductDetailFragment.newInstance(productID);
                        TransitionHelper.with(mManager).push(GbProductDetailFragment).into(R.id.container);
                        result = true;
                    }
                    break;
                }

                case "io.almezo.shop.expense": {
                    String UserName = intent.getStringExtra("UserName");

                    // Both ShopID and UserName must be present, or false is returned.
                    if(shopID != null && UserName != null) {
                        BaseFragment meFragment = ManageExpenseFragment.newInstance(shopID, UserName, true);
                        TransitionHelper.with(mActivity).push(meFragment).into(R.id.container);
                        result = true;
                    }
                    break;
                }

                case "io.almezo.shop.chat": {

                    // Logged-out users get the login dialog instead, and the action still counts
                    // as handled.
                    if (!AppState.IsLoggedIn) {

                        LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
                        // Added with an empty tag and no container view, so it does not replace
                        // what is shown in R.id.container.
                        mManager.beginTransaction().add(loginDialogFragment,"").commit();
                        result = true;
                    }
                    else {

                        final String upState = intent.getStringExtra("UpState");

                        // Only the shop's API id is filled in for the create request; the
                        // conversation returned by the server is what gets stored.
                        final Conversation conversation = new Conversation();
                        conversation.shop = new Shop();
                        conversation.shop.apiId = shopID;



                        // The two requests run in sequence: the shop is fetched only after the
                        // conversation is created, and a failure at either step shows a short
                        // error toast and opens nothing.
                        AlmezoVolleyClient.with(mActivity).createConversation(conversation, new AlmezoApiHandler<Conversation>() {


                            @Override
                            public void onSuccess(int statusCode, Conversation response) {


                                final Conversation StoredConversation = response;
                                AlmezoVolleyClient.with(mActivity).getShop(shopID,new AlmezoApiHandler<Shop>() {

                                    @Override
                                    public void onSuccess(int statusCode, Shop Shop) {

                                        // The shop on the returned conversation is replaced with
                                        // the fetched Shop before the conversation is written to
                                        // the DataStore.
                                        StoredConversation.shop = Shop;

                                        DataStore.from(mActivity).StoreConversation(StoredConversation);

                                        // The chat screen is built from the stored conversation's
                                        // ApiID plus the UpState and ProductID captured from the
                                        // enclosing call.
                                        Intent intent = new Intent();
                                        intent.putExtra("ID", StoredConversation.ApiID);
                                        intent.putExtra("UpState", upState);
                                        intent.putExtra("ProductID", productID);
                                        ChatFragment fragment = ChatFragment.newInstance(intent);
                                        TransitionHelper.with(mManager).push(fragment).into(R.id.container);

                                    }

                                    // Reached after the conversation was already created; this
                                    // code does not store it and no chat opens.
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

                        // Set as soon as the request is sent and before either callback runs, so
                        // the caller sees true even if the chat later fails to open.
                        result = true;

                    };

                    break;
                }

            }


        }

        return result;

    }

    /**
     * The overload with an int is not handled here and always returns false.
     */
    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int extra) { return false; }
}
