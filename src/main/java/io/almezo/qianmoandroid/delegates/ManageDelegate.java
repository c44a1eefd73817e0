/*
 * Routes "io.almezo.manage" intents to shop-management and seller-order screens in R.id.container.
 * It can also show a product-choice dialog, start a publish activity or open a gallery picker. The
 * ShopID, ProductID and OrderID extras are read once before the switch, and each case uses the
 * ones it needs. Many cases return false when their required ID is null, while others pass a
 * possibly-null value straight to the fragment factory. The plain onFragmentIntent handles
 * navigation, and the request-code overload handles only gallery picking, with the result
 * delivered back to the requesting fragment.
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
import io.almezo.gallery.GalleryActivity;
import io.almezo.manage.ManageCouponsFragment;
import io.almezo.manage.ManageExpenseFragment;
import io.almezo.manage.ManageFSendFragment;
import io.almezo.manage.ManageFlowsFragment;
import io.almezo.manage.ManagePrivilegeFragment;
import io.almezo.manage.ManageVipFragment;
import io.almezo.manage.MyAccountFragment;
import io.almezo.manage.ShopSettingsFragment;
import io.almezo.map.WebFragment;
import io.almezo.models.Shop;
import io.almezo.models.User;
import io.almezo.order.NewOrderSellerPagerFragment;
import io.almezo.order.OrderSellerConfirmedFragment;
import io.almezo.order.OrderSellerReviewedFragment;
import io.almezo.personal.PersonalFragment;
import io.almezo.post.ShopPostsFragment;
import io.almezo.publish.PublishActivity;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.qr.ShopGatheringQrCodeFragment;
import io.almezo.qr.ShopQrCodeFragment;
import io.almezo.shelf.AddEditSaleProductFragment;
import io.almezo.shelf.ChooseDialog;
import io.almezo.shelf.NewShelfFragment;
import io.almezo.shop.ShopDetailFragment;
import io.almezo.shop.ShopFansFragment;
import io.almezo.shop.ShopProductsFragment;
import io.almezo.shop.ShopReviewsFragment;

/**
 * Routes fragment intents whose action starts with "io.almezo.manage" to the shop-management
 * screens in R.id.container.
 */
public class ManageDelegate implements FragmentListener {
    /**
     * Set once by the constructor and shared by every branch. Most cases transition through the
     * activity; the web case uses the manager.
     */
    private MainActivity mActivity;
    private FragmentManager mManager;

    public ManageDelegate(MainActivity activity) {
        mActivity = activity;
        mManager = activity.getSupportFragmentManager();
    }

    /**
     * The lifecycle and interaction callbacks have empty bodies; all routing happens in the two
     * onFragmentIntent overloads.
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
     * The result starts as true and becomes false in four cases: a foreign prefix, an unknown
     * action, a missing required extra, or the web case. A case that shows a toast or dialog still
     * returns true.
     */
    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {

        boolean intercept = true;

        String action = intent.getAction();
        if (!action.startsWith("io.almezo.manage")) {
            intercept = false;
        } else {
            // getStringExtra returns null for an absent key, and the guarded cases below test for
            // that. For example, "io.almezo.manage.confirmed" with no OrderID returns false
            // without pushing anything.
            String shopID = intent.getStringExtra("ShopID");
            String productID = intent.getStringExtra("ProductID");
            String orderID = intent.getStringExtra("OrderID");

            switch (action) {

                case "io.almezo.manage.account": {
                    BaseFragment myAccountFragment = MyAccountFragment.newInstance();
                    TransitionHelper.with(mActivity).push(myAccountFragment).into(R.id.container);
                    break;
                }

                case "io.almezo.manage.order": {
                    BaseFragment myOrderFragment = NewOrderSellerPagerFragment.newInstance();
                    TransitionHelper.with(mActivity).push(myOrderFragment).into(R.id.container);
                    break;
                }

                case "io.almezo.manage.confirmed": {
                    if (orderID != null) {
                        OrderSellerConfirmedFragment sellerConfirmedFragment = OrderSellerConfirmedFragment.newInstance(orderID);
                        TransitionHelper.with(mActivity).push(sellerConfirmedFragment).into(R.id.container);
                    } else {
                        intercept = false;
                    }
                    break;
                }

                case "io.almezo.manage.reviewed": {
                    if (orderID != null) {
                        OrderSellerReviewedFragment reviewedFragment = OrderSellerReviewedFragment.newInstance(orderID);
                        TransitionHelper.with(mActivity).push(reviewedFragment).into(R.id.container);
                    } else {
                        intercept = false;
                    }
                    break;
                }

                case "io.almezo.manage.preview": {
                    // InChat is forwarded as is, possibly null; only ShopID decides whether the
                    // preview opens.
                    String InChat = intent.getStringExtra("InChat");
                    if (shopID != null) {
                        BaseFragment showCommodityListFragment = ShopProductsFragment.newInstance(shopID, InChat);
                        TransitionHelper.with(mActivity).push(showCommodityListFragment).into(R.id.container);
                    } else {
                        intercept = false;
                    }
                    break;
                }

                case "io.almezo.manage.shopDetail": {
                    if (shopID != null) {
                        BaseFragment sdFragment = ShopDetailFragment.newInstance(shopID, false);
                        TransitionHelper.with(mActivity).push(sdFragment).into(R.id.container);
                    } else {
                        intercept = false;
                    }
                    break;
                }

                case "io.almezo.manage.post": {
                    if (shopID != null) {
                        BaseFragment shopPostsFragment = ShopPostsFragment.newInstance(shopID);
                        TransitionHelper.with(mActivity).push(shopPostsFragment).into(R.id.container);
                    } else {
                        intercept = false;
                    }
                    break;
                }

                case "io.almezo.manage.review": {
                    if (shopID != null) {
                        BaseFragment reviewFragment = ShopReviewsFragment.newInstance(shopID);
                        TransitionHelper.with(mActivity).push(reviewFragment).into(R.id.container);
                    } else {
                        intercept = false;
                    }
                    break;
                }

                // This case has no braces, so shelfFragment is scoped to the whole switch block,
                // and no later case can declare a variable with that name.
                case "io.almezo.manage.shelf":
                    BaseFragment shelfFragment = NewShelfFragment.newInstance();
                    TransitionHelper.with(mActivity).push(shelfFragment).into(R.id.container);
                    break;

                case "io.almezo.manage.web": {
                    String href = intent.getStringExtra("href");
                    WebFragment frag = WebFragment.newInstance(href, "");
                    TransitionHelper.with(mManager).push(frag).into(R.id.container);
                    // the web page is pushed, but the intent is still reported as not handled
                    intercept = false;
                    break;
                }

                case "io.almezo.manage.add.saleProduct": {
                    // ProductID is passed without a null check, so a missing extra reaches the
                    // fragment as null and the intent still counts as handled.
                    BaseFragment addEditSaleProductFragment = AddEditSaleProductFragment.newInstance(productID);
                    TransitionHelper.with(mActivity).push(addEditSaleProductFragment).into(R.id.container);
                    break;
                }

                case "io.almezo.manage.addProduct":
                    // The cast requires the requesting fragment to be a BaseFragment; any other
                    // Fragment type throws ClassCastException here. The dialog receives both the
                    // activity and that fragment.
                    new ChooseDialog(mActivity, (BaseFragment) fragment).show();
                    break;

                case "io.almezo.manage.publishPost": {
                    // Looks up the logged-in user through DataStore by AppState.Username. Only a
                    // user with a shop gets the publish screen. Otherwise a short toast appears
                    // and intercept stays true.
                    User user = DataStore.from(mActivity).GetUser(AppState.Username);
                    Shop shop = user.shop;
                    if (shop != null) {
                        Intent publishIntent = new Intent(mActivity, PublishActivity.class);
                        // The publish activity gets the shop's apiId, the base URL and the token
                        // with a scheme prefix, so a token value T is sent as "bearer T".
                        publishIntent.putExtra("ShopID", shop.apiId);
                        publishIntent.putExtra("BaseUrl", AppState.BASE_URL);
                        publishIntent.putExtra("Token", "bearer " + AppState.Token);
                        // Started from the activity, not the fragment, so the result with request
                        // code REQUEST_CODE_PUBLISH arrives in MainActivity's onActivityResult.
                        mActivity.startActivityForResult(publishIntent, MainActivity.REQUEST_CODE_PUBLISH);
                        mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
                    } else {
                        Toast.makeText(mActivity, "必须是商家才能发布动态!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                case "io.almezo.manage.fsend": {
                    // Like the coupon and vip cases, fsend passes shopID without checking it,
                    // unlike fans or shopQr. A missing ShopID still pushes the screen and returns
                    // true.
                    BaseFragment fsend = ManageFSendFragment.newInstance(shopID);
                    TransitionHelper.with(mActivity).push(fsend).into(R.id.container);
                    break;
                }

                case "io.almezo.manage.settings": {
                    BaseFragment settingsFragment = ShopSettingsFragment.newInstance();
                    TransitionHelper.with(mActivity).push(settingsFragment).into(R.id.container);
                    break;
                }

                case "io.almezo.manage.coupon": {
                    BaseFragment couponFragment = ManageCouponsFragment.newInstance(shopID);
                    TransitionHelper.with(mActivity).push(couponFragment).into(R.id.container);
                    break;
                }

                case "io.almezo.manage.vip": {
                    BaseFragment vipFragment = ManageVipFragment.newInstance(shopID);
                    TransitionHelper.with(mActivity).push(vipFragment).into(R.id.container);
                    break;
                }

                case "io.almezo.manage.fans": {
                    if (shopID != null) {
                        BaseFragment fansListFragment = ShopFansFragment.newInstance(shopID);
                        TransitionHelper.with(mActivity).push(fansListFragment).into(R.id.container);
                    } else {
                        intercept = false;
                    }

                    break;
                }

                case "io.almezo.manage.expense": {
                    // The expense screen needs both ShopID and UserName, and a missing one returns
                    // false. The third factory argument is fixed at false.
                    String UserName = intent.getStringExtra("UserName");
                    if (shopID != null && UserName != null) {
                        BaseFragment meFragment = ManageExpenseFragment.newInstance(shopID, UserName, false);
                        TransitionHelper.with(mActivity).push(meFragment).into(R.id.container);
                    } else {
                        intercept = false;
                    }

                    break;
                }

                case "io.almezo.manage.privilege": {
                    BaseFragment privilegeFragment = ManagePrivilegeFragment.newInstance();
                    TransitionHelper.with(mActivity).push(privilegeFragment).into(R.id.container);
                    break;
                }

                case "io.almezo.manage.personal": {
                    BaseFragment personalFragment = PersonalFragment.newInstance(false);
                    TransitionHelper.with(mActivity).push(personalFragment).into(R.id.container);
                    break;
                }

                case "io.almezo.manage.shopQr": {
                    if (shopID != null) {
                        BaseFragment shopQrFrag = ShopQrCodeFragment.newInstance(shopID);
                        TransitionHelper.with(mActivity).push(shopQrFrag).into(R.id.container);
                    } else {
                        intercept = false;
                    }
                    break;
                }

                case "io.almezo.manage.qr.pay": {
                    if (shopID != null) {
                        BaseFragment qrFrag = ShopGatheringQrCodeFragment.newInstance(shopID);
                        TransitionHelper.with(mActivity).push(qrFrag).into(R.id.container);
                    } else {
                        intercept = false;
                    }
                    break;
                }

                case "io.almezo.manage.queryFlows": {
                    if (shopID != null) {
                        // Type is optional and passed through, possibly as null; ShopID alone
                        // gates this screen.
                        String type = intent.getStringExtra("Type");
                        BaseFragment mfFragment = ManageFlowsFragment.newInstance(shopID, type);
                        TransitionHelper.with(mActivity).push(mfFragment).into(R.id.container);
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
     * Acts only when requestCode is non-zero, so a caller passing 0 gets false even for the
     * gallery action. Any other manage action also returns false.
     */
    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
        boolean handled = false;

        String action = intent.getAction();
        if (action.startsWith("io.almezo.manage") && requestCode != 0) {
            switch (action) {
                case "io.almezo.manage.gallery": {
                    // Limit defaults to 1 when the extra is absent and is copied unchanged into
                    // the GalleryActivity intent, so a Limit of 9 is forwarded as 9.
                    int limit = intent.getIntExtra("Limit", 1);
                    Intent newIntent = new Intent(mActivity, GalleryActivity.class);
                    newIntent.putExtra("Limit", limit);
                    // Started from the fragment, so the picked images come back to that fragment's
                    // onActivityResult with the caller's requestCode. The bottom slide-in then
                    // replaces the default transition.
                    fragment.startActivityForResult(newIntent, requestCode);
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
