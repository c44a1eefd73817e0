/*
 * Turns chat intents into screen changes. onFragmentIntent rejects actions outside the prefix,
 * reads OrderID and ShopID up front, then switches on the exact action. The review dialog is added
 * as a tagged fragment wired back to the requesting fragment, photos go to PhotoViewer, and every
 * other case pushes a fragment into R.id.container through TransitionHelper. The order cases share
 * one pattern: an OrderID is required, its absence returns false, and the state named in the
 * action picks which buyer or seller screen is built. Both photo cases and shop detail succeed
 * without checking their extras.
 */
package io.almezo.qianmoandroid.delegates;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import io.almezo.chat.ReviewDialogFragment;
import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.ReviewDialogDelegate;
import io.almezo.common.TransitionHelper;
import io.almezo.gallery.PhotoViewer;
import io.almezo.order.OrderBuyerCanceledFragment;
import io.almezo.order.OrderBuyerConfirmedFragment;
import io.almezo.order.OrderBuyerCreatedFragment;
import io.almezo.order.OrderBuyerPaidFragment;
import io.almezo.order.OrderBuyerRefundApplicationFragment;
import io.almezo.order.OrderBuyerRefundFinishedFragment;
import io.almezo.order.OrderBuyerRefundingFragment;
import io.almezo.order.OrderBuyerReviewedFragment;
import io.almezo.order.OrderBuyerShippedFragment;
import io.almezo.order.OrderFacePayFragment;
import io.almezo.order.OrderSellerCanceledFragment;
import io.almezo.order.OrderSellerConfirmedFragment;
import io.almezo.order.OrderSellerCreatedFragment;
import io.almezo.order.OrderSellerPaidFragment;
import io.almezo.order.OrderSellerRefundApplicationFragment;
import io.almezo.order.OrderSellerRefundFinishedFragment;
import io.almezo.order.OrderSellerRefundingFragment;
import io.almezo.order.OrderSellerReviewedFragment;
import io.almezo.order.OrderSellerShippedFragment;
import io.almezo.order.OrderSubmitFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.shop.ShopDetailFragment;

/**
 * Handles actions under the "io.almezo.chat" prefix. These cover the review dialog, the photo
 * viewer, order submission and take-out payment, one order screen per buyer or seller state, and
 * shop detail. Every callback other than onFragmentIntent is a no-op.
 */
public class ChatDelegate implements FragmentListener {

    /**
     * Used for PhotoViewer and for most of the TransitionHelper pushes in this class.
     */
    private MainActivity mActivity;
    /**
     * Taken from the activity once; used for the review dialog transaction and the shop detail
     * push.
     */
    private FragmentManager mManager;

    public ChatDelegate(MainActivity activity) {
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

    /**
     * Side effects happen only on paths that return true. Every false return leaves the fragment
     * stack untouched, whether it comes from the prefix check, a missing ID, a fragment that is
     * not a delegate, or an unknown action.
     */
    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {
        String action = intent.getAction();
        // The intent must carry an action, since it is read without a null check. Actions outside
        // the "io.almezo.chat" prefix return false.
        if (!action.startsWith("io.almezo.chat")) {
            return false;
        }

        // Both extras are read once for all cases. Each is null when absent, and cases that do not
        // need them ignore them.
        String orderID = intent.getStringExtra("OrderID");
        String shopID = intent.getStringExtra("ShopID");

        // Every case ends in a return, so none falls through to the next.
        switch (action) {
            case "io.almezo.chat.review.dialog":
                // The dialog needs a ReviewDialogDelegate to call back into, so it is shown only
                // when the requesting fragment implements that interface; otherwise false reports
                // the intent as unhandled.
                if (fragment instanceof ReviewDialogDelegate) {
                    ReviewDialogDelegate delegate = (ReviewDialogDelegate) fragment;
                    // The dialog is added with a tag and no container id, so it is not placed in
                    // R.id.container the way pushed screens are. The commit call schedules the
                    // transaction rather than running it at once.
                    FragmentTransaction trans = mManager.beginTransaction();
                    ReviewDialogFragment newFrag = ReviewDialogFragment.newInstance();
                    newFrag.setDelegate(delegate);
                    // The tag is the handle by which the fragment manager can later find this
                    // dialog. Nothing here checks for an existing one, so a second request adds
                    // another fragment under the same tag.
                    trans.add(newFrag, "ReviewDialogFragment");
                    trans.commit();
                    // True is returned only after commit, so a true result here means the dialog
                    // transaction was queued.
                    return true;
                } else {
                    return false;
                }
            case "io.almezo.chat.show.photo.local":  {
                // LocalPath goes to PhotoViewer unchecked, and this case returns true whether or
                // not the extra is present.
                String localPath = intent.getStringExtra("LocalPath");
                PhotoViewer.with(mActivity)
                        .showLocal(localPath);
                return true;
            }
            case "io.almezo.chat.show.photo.big": {
                // A remote image follows the same shape: RemoteUrl is passed as read, PhotoViewer
                // is bound to the activity, and true is returned without checking the extra.
                String remoteUrl = intent.getStringExtra("RemoteUrl");
                PhotoViewer.with(mActivity)
                        .showRemote(remoteUrl);
                return true;
            }
            case "io.almezo.chat.order.submit": {
                // Unlike the other cases, order submission also rejects an empty ShopID. Null or
                // "" returns false and nothing is pushed.
                if (shopID != null && !shopID.equals("")) {
                    OrderSubmitFragment submitFrag = OrderSubmitFragment.newInstance(shopID);
                    // The push uses TransitionHelper bound to the activity, the same form the
                    // payment and order cases use.
                    TransitionHelper.with(mActivity)
                            .push(submitFrag)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            case "io.almezo.chat.takeout.pay": {
                if (shopID != null) {
                    // Take-out payment passes the fixed second argument "TakeOut". A null ShopID
                    // returns false before anything is built.
                    OrderFacePayFragment facePayFragment = OrderFacePayFragment.newInstance(shopID, "TakeOut");
                    TransitionHelper.with(mActivity)
                            .push(facePayFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            // Buyer order states get one case per state, and each builds the matching screen from
            // OrderID alone. For example, io.almezo.chat.order.buyer.paid with OrderID set pushes
            // OrderBuyerPaidFragment and returns true, while the same action without OrderID
            // returns false.
            case "io.almezo.chat.order.buyer.created": {
                if (orderID != null) {
                    OrderBuyerCreatedFragment buyerCreatedFragment = OrderBuyerCreatedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(buyerCreatedFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            case "io.almezo.chat.order.buyer.paid": {
                if (orderID != null) {
                    OrderBuyerPaidFragment buyerPaidFragment = OrderBuyerPaidFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(buyerPaidFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            case "io.almezo.chat.order.buyer.shipped": {
                if (orderID != null) {
                    OrderBuyerShippedFragment buyerShippedFragment = OrderBuyerShippedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(buyerShippedFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            case "io.almezo.chat.order.buyer.confirmed": {
                if (orderID != null) {
                    OrderBuyerConfirmedFragment buyerConfirmedFragment = OrderBuyerConfirmedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(buyerConfirmedFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            case "io.almezo.chat.order.buyer.canceled": {
                if (orderID != null) {
                    OrderBuyerCanceledFragment buyerCanceledFragment = OrderBuyerCanceledFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(buyerCanceledFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            // Braces give each case its own scope, which lets names such as reviewedFragment and
            // refundingFragment be reused in the seller cases.
            case "io.almezo.chat.order.buyer.reviewed": {
                if (orderID != null) {
                    OrderBuyerReviewedFragment reviewedFragment = OrderBuyerReviewedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(reviewedFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            case "io.almezo.chat.order.buyer.refunding": {
                if (orderID != null) {
                    OrderBuyerRefundingFragment refundingFragment = OrderBuyerRefundingFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(refundingFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            // The switch matches action strings exactly and with case sensitivity, so the
            // camel-case suffix refundFinished must match the sender's spelling.
            case "io.almezo.chat.order.buyer.refundFinished": {
                if (orderID != null) {
                    OrderBuyerRefundFinishedFragment finishedFragment = OrderBuyerRefundFinishedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(finishedFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            case "io.almezo.chat.order.buyer.refundApplication": {
                if (orderID != null) {
                    OrderBuyerRefundApplicationFragment applicationFragment = OrderBuyerRefundApplicationFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(applicationFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            // Seller order states mirror the buyer cases one for one, with the same OrderID
            // requirement and the same true and false outcomes, but build the seller-side screens.
            case "io.almezo.chat.order.seller.created": {
                if (orderID != null) {
                    OrderSellerCreatedFragment sellerCreatedFragment = OrderSellerCreatedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(sellerCreatedFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            case "io.almezo.chat.order.seller.paid": {
                if (orderID != null) {
                    OrderSellerPaidFragment sellerPaidFragment = OrderSellerPaidFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(sellerPaidFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            case "io.almezo.chat.order.seller.shipped": {
                if (orderID != null) {
                    OrderSellerShippedFragment sellerShippedFragment = OrderSellerShippedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(sellerShippedFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            case "io.almezo.chat.order.seller.confirmed": {
                if (orderID != null) {
                    OrderSellerConfirmedFragment sellerConfirmedFragment = OrderSellerConfirmedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(sellerConfirmedFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            case "io.almezo.chat.order.seller.canceled": {
                if (orderID != null) {
                    OrderSellerCanceledFragment sellerCanceledFragment = OrderSellerCanceledFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(sellerCanceledFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            case "io.almezo.chat.order.seller.reviewed": {
                if (orderID != null) {
                    OrderSellerReviewedFragment reviewedFragment = OrderSellerReviewedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(reviewedFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            case "io.almezo.chat.order.seller.refunding": {
                if (orderID != null) {
                    OrderSellerRefundingFragment refundingFragment = OrderSellerRefundingFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(refundingFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            case "io.almezo.chat.order.seller.refundFinished": {
                if (orderID != null) {
                    OrderSellerRefundFinishedFragment finishedFragment = OrderSellerRefundFinishedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(finishedFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            case "io.almezo.chat.order.seller.refundApplication": {
                if (orderID != null) {
                    OrderSellerRefundApplicationFragment applicationFragment = OrderSellerRefundApplicationFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(applicationFragment)
                            .into(R.id.container);
                } else {
                    return false;
                }
                return true;
            }
            // Shop detail does not check ShopID, so a missing extra reaches ShopDetailFragment as
            // null. InChat defaults to false when absent and is forwarded as the second argument,
            // which the other delegates fix at false.
            case "io.almezo.chat.shop.detail": {
                boolean inChat = intent.getBooleanExtra("InChat", false);
                ShopDetailFragment frag = ShopDetailFragment.newInstance(shopID, inChat);
                // This case pushes through the fragment manager, while the order and payment cases
                // pass the activity to TransitionHelper.
                TransitionHelper.with(mManager)
                        .push(frag)
                        .into(R.id.container);
                return true;
            }
            // Prefix matches with no known suffix, such as io.almezo.chat.unknown, fall through to
            // here and are reported as unhandled.
            default:
                return false;
        }
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int code) {

        return false;
    }
}
