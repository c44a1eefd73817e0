/*
 * Acts as the activity's single FragmentListener. onFragmentInteraction turns string tags sent by
 * fragments into navigation: it pushes fragments into R.id.container, starts activities, adds
 * dialogs, opens the photo viewer or toggles the tab bar. Tags are tested by a chain of separate
 * if blocks rather than else-if, so every block is evaluated, but each tag string matches one
 * block per method. Some branches re-enter onFragmentInteraction with another tag, as NewChat does
 * with Chat once its two network calls succeed. The onFragmentIntent overloads do no routing of
 * their own; they ask the feature delegates built in the constructor, in order.
 */
package io.almezo.qianmoandroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.apply.ApplyActivity;
import io.almezo.chat.ChatFragment;
import io.almezo.chat.ReviewDialogFragment;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.ReviewDialogDelegate;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;
import io.almezo.gallery.GalleryActivity;
import io.almezo.gallery.PhotoViewer;
import io.almezo.landmark.LandmarkActivity;
import io.almezo.login.LoginActivity;
import io.almezo.map.ShopMapFragment;
import io.almezo.map.WebFragment;
import io.almezo.models.Conversation;
import io.almezo.models.Post;
import io.almezo.models.Shop;
import io.almezo.personal.PersonalAddressEditFragment;
import io.almezo.personal.about.PersonalFeaturesFragment;
import io.almezo.personal.settings.PersonalFeedbackFragment;
import io.almezo.post.shop.PostReplyFragment;
import io.almezo.qianmoandroid.delegates.CaptureDelegate;
import io.almezo.qianmoandroid.delegates.ChatDelegate;
import io.almezo.qianmoandroid.delegates.ConversationDelegate;
import io.almezo.qianmoandroid.delegates.DiscoverDelegate;
import io.almezo.qianmoandroid.delegates.DiscoveryDelegate;
import io.almezo.qianmoandroid.delegates.ManageDelegate;
import io.almezo.qianmoandroid.delegates.MapDelegate;
import io.almezo.qianmoandroid.delegates.MultiCaptureDelegate;
import io.almezo.qianmoandroid.delegates.OrderDelegate;
import io.almezo.qianmoandroid.delegates.PersonalDelegate;
import io.almezo.qianmoandroid.delegates.PostDelegate;
import io.almezo.qianmoandroid.delegates.SearchDelegate;
import io.almezo.qianmoandroid.delegates.ShelfDelegate;
import io.almezo.qianmoandroid.delegates.ShopDelegate;
import io.almezo.qianmoandroid.delegates.TakeOutDelegate;
import io.almezo.qianmoandroid.login.LoginDialogFragment;
import io.almezo.qianmoandroid.ui.FragmentTransactionHelper;
import io.almezo.qr.CaptureFragment;
import io.almezo.search.SearchResultFragment;
import io.almezo.shelf.ShelfListFragment;
import io.almezo.shop.ShopDetailFragment;
import io.almezo.shop.ShopFavoriteSearchFragment;
import io.almezo.shop.ShopFavoritesFragment;
import io.almezo.shop.ShopProductsFragment;

import java.util.ArrayList;
import java.util.List;

public class MainDelegate implements FragmentListener {

    public static final String TAG = "MainDelegate";

    private MainActivity mActivity;
    private FragmentManager mManager;

    /**
     * Feature delegates consulted by both onFragmentIntent overloads in list order; the first to
     * return true ends the search, so an earlier delegate wins any action that two of them handle.
     */
    private ArrayList<FragmentListener> mDelegates;

    public MainDelegate(MainActivity act) {

        mActivity = act;
        // The support FragmentManager is fetched once here, so the activity must already be able
        // to supply it when this delegate is built; every push and dialog below goes through it.
        mManager = mActivity.getSupportFragmentManager();

        mDelegates = new ArrayList<>();
        mDelegates.add(new ManageDelegate(mActivity));
        mDelegates.add(new DiscoveryDelegate(mActivity));
        mDelegates.add(new SearchDelegate(mActivity));
        mDelegates.add(new MapDelegate(mActivity));
        mDelegates.add(new ShopDelegate(mActivity));
        mDelegates.add(new PersonalDelegate(mActivity));
        mDelegates.add(new PostDelegate(mActivity));
        mDelegates.add(new ShelfDelegate(mActivity));
        mDelegates.add(new ConversationDelegate(mActivity));
        mDelegates.add(new ChatDelegate(mActivity));
        mDelegates.add(new OrderDelegate(mActivity));
        mDelegates.add(new MultiCaptureDelegate(mActivity));
        mDelegates.add(new CaptureDelegate(mActivity));
        mDelegates.add(new DiscoverDelegate(mActivity));
        mDelegates.add(new TakeOutDelegate(mActivity));
    }

    @Override
    public void onFragmentAttached(String tag) {

    }

    @Override
    public void onFragmentResumed(String tag, Bundle args) {

    }

    @Override
    public void onFragmentResumed(BaseFragment frag, Bundle args) {

    }

    /**
     * Blocks that test data != null are skipped when it is null, while Apply, ShopFav, ShowTabBar,
     * HideTabBar, Login, LoginDialog, EditShelf, PersonalAddAddress, PersonalFeatures,
     * PersonalFeedback and ScanQrCode run with or without data.
     */
    @Override
    public void onFragmentInteraction(String tag, Intent data) {
        Log.i(TAG, "FragmentInteraction: " + tag + " @ " + data);
        // NewChat makes two requests in sequence: createConversation with only the shop id filled
        // in, then getShop for the full shop. That shop is attached to the returned conversation
        // and stored locally before the Chat branch opens it. If either request fails the user
        // sees a toast and no chat is opened.
        if (tag.equals("NewChat") && data != null) {
            final String shopID = data.getStringExtra("ShopID");
            final String upState = data.getStringExtra("UpState");
            final String productID = data.getStringExtra("ProductID");

            final Conversation chat = new Conversation();
            chat.shop = new Shop();
            chat.shop.apiId = shopID;
            AlmezoVolleyClient.with(mActivity).createConversation(chat, new AlmezoApiHandler<Conversation>() {
                @Override
                public void onSuccess(int statusCode, final Conversation conv) {
                    AlmezoVolleyClient.with(mActivity).getShop(shopID, new AlmezoApiHandler<Shop>() {
                        @Override
                        public void onSuccess(int statusCode, Shop shop) {
                            // The shop is set on conv before StoreConversation so the stored
                            // conversation carries the shop fetched here.
                            conv.shop = shop;
                            DataStore.from(mActivity).StoreConversation(conv);

                            Intent intent = new Intent();
                            // The Chat intent carries the server conversation id under ID, plus
                            // the UpState and ProductID given to NewChat, unchanged; re-entering
                            // with tag Chat reuses the push below.
                            intent.putExtra("ID", conv.ApiID);
                            intent.putExtra("UpState", upState);
                            intent.putExtra("ProductID", productID);
                            onFragmentInteraction("Chat", intent);
                        }

                        @Override
                        public void onFailure(int statusCode, String msg) {
                            Log.e(TAG, "Error Fetching Shop: " + statusCode + " " + msg);
                            Toast.makeText(mActivity, "出错了，请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    Log.e(TAG, "Error Creating Conversation");
                    Toast.makeText(mActivity, "出错了，请重试", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Chat
        if (tag.equals("Chat") && data != null) {
            ChatFragment frag = ChatFragment.newInstance(data);
            TransitionHelper.with(mManager).push(frag).into(R.id.container);
        }
        // ShopDetail
        if (tag.equals("ShopDetail") && data != null) {
            String shopId = data.getStringExtra("ShopID");
            // InChat is read as a boolean extra here, defaulting to false; ShowCommodity below
            // reads the same key as a String, so the sender must put the type each tag expects.
            boolean inChat = data.getBooleanExtra("InChat", false);
            ShopDetailFragment frag = ShopDetailFragment.newInstance(shopId, inChat);
            TransitionHelper.with(mManager).push(frag).into(R.id.container);
        }

        // ShopReply / This one starts post reply fragment
        if (tag.equals("ShopReply") && data != null) {
            Post post = data.getParcelableExtra("post");
            PostReplyFragment frag = PostReplyFragment.newInstance(post);
            TransitionHelper.with(mManager).push(frag).into(R.id.container);
        }
        // Phone
        if (tag.equals("Phone") && data != null) {
            String number = data.getStringExtra("Number");
            // A missing or empty number returns from the whole method before any dialer is opened.
            if (number == null || number.equals("")) return;
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            mActivity.startActivity(intent);
        }
        // Apply
        if (tag.equals("Apply")) {
            Intent intent = new Intent(mActivity, ApplyActivity.class);
            // The result is delivered to the activity's onActivityResult under REQUEST_CODE_APPLY,
            // not to any fragment.
            mActivity.startActivityForResult(intent, MainActivity.REQUEST_CODE_APPLY);
        }
        // Web
        if (tag.equals("Web") && data != null) {
            String url = data.getStringExtra("Url");
            WebFragment frag = WebFragment.newInstance(url, "");
            TransitionHelper.with(mManager).push(frag).into(R.id.container);
        }
        // Search
        if (tag.equals("Search") && data != null) {
            ShopFavoriteSearchFragment frag = ShopFavoriteSearchFragment.newInstance(data.getStringExtra("Term"));
            FragmentTransactionHelper.from(mManager).push(frag);
        }
        // ShopFav
        if (tag.equals("ShopFav")) {
            // Favorites are only opened for a logged-in user; otherwise the login dialog is shown
            // in their place.
            if (AppState.IsLoggedIn) {
                Fragment frag = ShopFavoritesFragment.newInstance();
                FragmentTransactionHelper.from(mManager).push(frag);
            } else {
                LoginDialogFragment frag = LoginDialogFragment.newInstance();
                // The dialog is added with an empty tag, no container view and no back-stack
                // entry.
                mManager.beginTransaction().add(frag, "").commit();
            }
        }
        // ShowTabBar
        if (tag.equals("ShowTabBar")) {
            // Only the tab bar's visibility changes; the current fragment stays as it is.
            mActivity.mTabDelegate.showTabBar();
        }
        // HideTabBar
        if (tag.equals("HideTabBar")) {
            mActivity.mTabDelegate.hideTabBar();
        }
        // Multiple Search
        if (tag.equals("MultipleSearch") && data != null) {
            String query = data.getStringExtra("QueryString");
            Fragment frag = SearchResultFragment.newInstance(query);
            FragmentTransactionHelper.from(mManager).push(frag);
        }
        // Shop Map
        if (tag.equals("Map") && data != null) {
            ShopMapFragment newFrag = ShopMapFragment.newInstance(data.getStringExtra("ShopID"));
            FragmentTransactionHelper.from(mManager).push(newFrag);
        }

        // ShowPhoto
        if (tag.equals("ShowPhoto") && data != null) {
            ArrayList<String> urlList = data.getStringArrayListExtra("UrlList");
            // Index defaults to 0, the first photo, when the extra is absent.
            int index = data.getIntExtra("Index", 0);
            PhotoViewer.with(mActivity).show(urlList, index);
        }

        // ShowPhotoLocal
        if(tag.equals("ShowPhotoLocal") && data != null){
            String path = data.getStringExtra("LocalPath");
            PhotoViewer.with(mActivity).showLocal(path);
        }

        // ShowPhotoBig
        if(tag.equals("ShowPhotoBig") && data != null){
            String url = data.getStringExtra("RemoteUrl");
            PhotoViewer.with(mActivity).showRemote(url);
        }

        // ShowCommodity
        if (tag.equals("ShowCommodity") && data != null) {
            String ShopID = data.getStringExtra("ShopID");
            String InChat = data.getStringExtra("InChat");
            Fragment frag = ShopProductsFragment.newInstance(ShopID, InChat);
            FragmentTransactionHelper.from(mManager).push(frag);
        }
        // Login
        if (tag.equals("Login")) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivityForResult(intent, LoginActivity.REQUEST_CODE_LOGIN);
            // Passing 0 as the exit animation keeps the current screen still while the login
            // screen slides up from the bottom; the result returns to the activity under
            // REQUEST_CODE_LOGIN.
            mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom , 0);
        }
        // Login Dialog
        if (tag.equals("LoginDialog")) {
            LoginDialogFragment frag = LoginDialogFragment.newInstance();
            // This block never reads data, which is why SendProductToChat can call it with null.
            mManager.beginTransaction().add(frag, "").commit();
        }
        // EditShelf
        if (tag.equals("EditShelf")) {
            ShelfListFragment frag = ShelfListFragment.newInstance();
            TransitionHelper.with(mActivity).push(frag).into(R.id.container);
        }
        // PersonalAddAddress
        if (tag.equals("PersonalAddAddress")) {
            BaseFragment frag = PersonalAddressEditFragment.newInstance();
            TransitionHelper.with(mActivity).push(frag).into(R.id.container);
        }
        // PersonalEditAddress
        if (tag.equals("PersonalEditAddress") && data != null) {
            // Editing passes the AddressID extra to the same fragment that the no-argument
            // newInstance opens for a new address.
            String ApiID = data.getStringExtra("AddressID");
            BaseFragment frag = PersonalAddressEditFragment.newInstance(ApiID);
            TransitionHelper.with(mActivity).push(frag).into(R.id.container);
        }
        // EditUserDetail
        if (tag.equals("EditUserDetail")) {
            String Name = data.getStringExtra("UserName");
        }

        // PersonalFeatures
        if (tag.equals("PersonalFeatures")) {
            BaseFragment frag = PersonalFeaturesFragment.newInstance();
            TransitionHelper.with(mActivity).push(frag).into(R.id.container);
        }

        // PersonalFeedback
        if (tag.equals("PersonalFeedback")) {
            BaseFragment frag = PersonalFeedbackFragment.newInstance();
            TransitionHelper.with(mActivity).push(frag).into(R.id.container);
        }

        // ShopDetailBackGround
        if (tag.equals("ShopDetailBackGround")) {
            String Name = data.getStringExtra("UserName");
        }

        // PostShop
        if (tag.equals("PostShop")) {

        }

        // Select Landmark
        if (tag.equals("SelectLandmark") && data != null) {
            Intent intent = new Intent();
            intent.setClass(mActivity, LandmarkActivity.class);
            // The result returns to the activity under REQUEST_CODE_LANDMARK, not to any fragment.
            // The three-argument overload starts the same activity from a fragment instead.
            mActivity.startActivityForResult(intent, MainActivity.REQUEST_CODE_LANDMARK);
            mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
        }

        // Scanning Qr Code
        if (tag.equals("ScanQrCode")) {
            // This form gives the scanner no delegate; the three-argument overload attaches the
            // calling fragment as its QrScannerDelegate when it implements one.
            Fragment frag = CaptureFragment.newInstance(mActivity);
            FragmentTransactionHelper.from(mManager).push(frag);
        }

        // Send product to chat (Product card receiver)
        if (tag.equals("SendProductToChat") && data != null) {
            // A product card is sent into an open chat when there is one; otherwise a new chat is
            // started with the product, or the user is asked to log in.
            final String productID = data.getStringExtra("ProductID");
            final String inChat = data.getStringExtra("InChat");
            final String shopID = data.getStringExtra("ShopID");

            List<Fragment> fragments = mManager.getFragments();
            // The list is walked from its end so the most recently added ChatFragment is found
            // first, and only that one receives the product.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment frag = fragments.get(i);
                Log.i(TAG, "Frag: " + frag);
                if (frag instanceof ChatFragment) {
                    ChatFragment chatFragment = (ChatFragment)frag;
                    chatFragment.sendProduct(productID, inChat);
                    // Pops every back-stack entry above the one named Chat (flag 0 keeps that
                    // entry), bringing the chat back to the front; if no entry has that name
                    // nothing is popped. The return skips the fallbacks below.
                    mManager.popBackStackImmediate("Chat", 0);
                    return;
                }
            }

            if (AppState.IsLoggedIn) {
                Intent intent = new Intent();
                intent.putExtra("ShopID", shopID);
                intent.putExtra("ProductID", productID);
                // UpState BACK travels through NewChat into the Chat intent unchanged.
                intent.putExtra("UpState", "BACK");
                this.onFragmentInteraction("NewChat", intent);
            } else {
                this.onFragmentInteraction("LoginDialog", null);
            }
        }
    }

    /**
     * Unlike the two-argument form, this one starts activities from frag, so their results come
     * back to that fragment's onActivityResult rather than the activity's.
     */
    @Override
    public void onFragmentInteraction(String tag, Fragment frag, Intent data) {
        // Gallery Access Logic
        if (tag.equals("Gallery") && data != null) {
            // A missing RequestCode reads as 0 and starts nothing; Limit defaults to 1. For
            // example, RequestCode 5 with no Limit opens GalleryActivity with Limit 1 and returns
            // its result to frag under code 5.
            int requestCode = data.getIntExtra("RequestCode", 0);
            int limit = data.getIntExtra("Limit", 1);
            if (requestCode != 0) {
                Intent intent = new Intent(mActivity, GalleryActivity.class);
                intent.putExtra("Limit", limit);
                frag.startActivityForResult(intent,requestCode);
            }
        }

        // Landmark Select Logic
        if (tag.equals("SelectLandmark") && data != null) {
            int requestCode = data.getIntExtra("RequestCode", 0);
            if (requestCode != 0) {
                Intent intent = new Intent(mActivity, LandmarkActivity.class);
                frag.startActivityForResult(intent,requestCode);
                mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom , 0);
            }
        }

        // Review Dialog
        if (tag.equals("ReviewDialog") && data != null && frag instanceof ReviewDialogDelegate) {
            ReviewDialogDelegate delegate = (ReviewDialogDelegate)frag;
            FragmentTransaction trans = mManager.beginTransaction();
            ReviewDialogFragment reviewDialog = ReviewDialogFragment.newInstance();
            reviewDialog.setDelegate(delegate);
            trans.add(reviewDialog , "ReviewDialogFragment");
            trans.commit();
        }

        // Scan Qr Code
        if (tag.equals("ScanQrCode")) {
            CaptureFragment captureFragment = CaptureFragment.newInstance(mActivity);
            // A caller that does not implement QrScannerDelegate still gets the scanner pushed,
            // just with no delegate set.
            if (frag instanceof CaptureFragment.QrScannerDelegate) {
                captureFragment.mDelegate = (CaptureFragment.QrScannerDelegate)frag;
            }
            FragmentTransactionHelper.from(mManager).push(captureFragment);
        }
    }

    /**
     * Returns false without asking any delegate when the intent or its action is null; otherwise
     * it returns true as soon as one delegate reports that it handled the intent.
     */
    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                for (FragmentListener delegate : mDelegates) {
                    if (delegate.onFragmentIntent(fragment, intent)) return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
        // Also requires a positive request code, so 0 or a negative code returns false without
        // consulting the delegates.
        if (intent != null && requestCode > 0) {
            String action = intent.getAction();
            if (action != null) {
                for (FragmentListener delegate : mDelegates) {
                    if (delegate.onFragmentIntent(fragment, intent, requestCode)) return true;
                }
            }
        }
        return false;
    }
}
