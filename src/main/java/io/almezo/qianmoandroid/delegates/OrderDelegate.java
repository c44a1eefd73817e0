/*
 * Turns order-related intents into screen pushes, back-stack pops and payment flows for the
 * hosting MainActivity. onFragmentIntent is the single entry point: it ignores any action outside
 * the io.almezo.order prefix, reads the OrderID and ShopID extras, and for most actions pushes a
 * screen into R.id.container through TransitionHelper. The pay actions first fetch a signed order
 * string from the server, then run the Alipay PayTask on a new worker thread and post its result
 * to mHandler, which reacts on the handler's thread with toasts or a dialog. A successful order
 * payment then polls the order through afterPay and tryAfterPay, which share the payRetryCount
 * field, until the server reports a paid status or three fetches have been made.
 */
package io.almezo.qianmoandroid.delegates;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.chat.ChatFragment;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;
import io.almezo.map.WebFragment;
import io.almezo.models.AlipaySign;
import io.almezo.models.Conversation;
import io.almezo.models.Order;
import io.almezo.models.Shop;
import io.almezo.order.OrderBuyerCanceledFragment;
import io.almezo.order.OrderBuyerConfirmedFragment;
import io.almezo.order.OrderBuyerCreatedFragment;
import io.almezo.order.OrderBuyerPagerFragment;
import io.almezo.order.OrderBuyerPaidFragment;
import io.almezo.order.OrderBuyerRefundApplicationFragment;
import io.almezo.order.OrderBuyerRefundFinishedFragment;
import io.almezo.order.OrderBuyerRefundingFragment;
import io.almezo.order.OrderBuyerReviewedFragment;
import io.almezo.order.OrderBuyerShippedFragment;
import io.almezo.order.OrderFacePaySuccessFragment;
import io.almezo.order.OrderPrepaidFragment;
import io.almezo.order.OrderProductDetailFragment;
import io.almezo.order.OrderSellerCanceledFragment;
import io.almezo.order.OrderSellerConfirmedFragment;
import io.almezo.order.OrderSellerCreatedFragment;
import io.almezo.order.NewOrderSellerPagerFragment;
import io.almezo.order.OrderSellerPaidFragment;
import io.almezo.order.OrderSellerRefundApplicationFragment;
import io.almezo.order.OrderSellerRefundFinishedFragment;
import io.almezo.order.OrderSellerRefundingFragment;
import io.almezo.order.OrderSellerReviewedFragment;
import io.almezo.order.OrderSellerShippedFragment;
import io.almezo.order.OrderSubmitFragment;
import io.almezo.personal.PersonalAddressFragment;
import io.almezo.personal.PersonalFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.qianmoandroid.alipay.PayResult;
import io.almezo.qianmoandroid.login.LoginDialogFragment;
import io.almezo.qr.CaptureFragment;
import io.almezo.qr.OrderQrCodeFragment;
import io.almezo.search.GroupBuyProductDetailFragment;
import io.almezo.search.SearchProductDetailFragment;
import io.almezo.search.SearchResultFragment;
import io.almezo.shop.ShopDetailFragment;
import io.almezo.shop.ShopProductsFragment;

/**
 * Routes "io.almezo.order.*" intents to order screens, handles back navigation out of order flows,
 * and runs Alipay payments and recharges.
 */
public class OrderDelegate implements FragmentListener {
    /**
     * Host activity, set once in the constructor; it is the context for toasts, dialogs, API
     * calls, TransitionHelper pushes and the PayTask, and the handler checks it for null before
     * showing anything.
     */
    private MainActivity mActivity;
    /**
     * Taken from the activity's support FragmentManager at construction; all back-stack inspection
     * and popping in the back action, the recharge dialog's pop and the chat push use this
     * manager.
     */
    private FragmentManager mManager;

    /**
     * Message codes passed to pay as its flag and echoed back as msg.what, so handleMessage can
     * tell an order payment (SDK_PAY_FLAG) from a recharge (SDK_PREPAID_FLAG) that shares the same
     * worker code.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_PREPAID_FLAG = 3;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Counts order fetches made after a successful payment; afterPay resets it to 0 and
     * tryAfterPay stops once it reaches 3. It is one field for the whole delegate, so a second
     * successful payment calling afterPay restarts the count for both.
     */
    private int payRetryCount = 0;

    /**
     * Handler bound to the Looper of the thread that creates the delegate; pay posts PayTask
     * results here from its worker thread so toasts, dialogs and fragment pops are done on this
     * thread rather than on the worker.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // msg.obj holds the raw result string from PayTask.pay and msg.getData() the OrderID
        // bundle set in pay; msg.what picks order-payment or recharge handling, and any other code
        // matches no case and is dropped.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw SDK string; only its status decides the outcome,
                    // while the result text is only logged.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    Log.e("TAG", "ResultInfo: " + resultInfo);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (mActivity != null) {
                            Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        }

                        // The order ID comes from the bundle pay attached; afterPay ignores a null
                        // or empty ID, so a success with no ID shows the toast but starts no
                        // status polling.
                        String orderID = null;
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            orderID = bundle.getString("OrderID");
                        }

                        // An SDK success is followed by a server check instead of an immediate
                        // jump to the success screen; afterPay keeps fetching the order until its
                        // status is Pay or Confirm or the retry limit is hit.
                        afterPay(orderID);
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            if (mActivity != null) {
                                Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // 其他值判断为支付失败
                            if (mActivity != null) {
                                Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                }

                // Recharge results use the same status codes as order payments, but success shows
                // a confirmation dialog instead of polling an order, and the OrderID in the bundle
                // is not read here.
                case SDK_PREPAID_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    Log.e("TAG", "ResultInfo: " + resultInfo);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (mActivity != null) {
                            // The dialog is built only while the activity is non-null; it reuses
                            // the dialog_hint layout, whose content text is set to the
                            // recharge-success message and whose confirm button closes it.
                            final AppCompatDialog dialog = new AppCompatDialog(mActivity);
                            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_hint);
                            dialog.setCancelable(true);
                            ((TextView) dialog.findViewById(R.id.content)).setText("充值成功");
                            View bind = dialog.findViewById(R.id.btn_confirm);
                            View.OnClickListener clickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Closing through the confirm button also pops one back-stack
                                    // entry, leaving the recharge screen; cancelling the dialog,
                                    // which setCancelable(true) allows, closes it without that
                                    // pop.
                                    mManager.popBackStack();
                                }
                            };
                            bind.setOnClickListener(clickListener);
                            dialog.show();
                        }
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            if (mActivity != null) {
                                Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (mActivity != null) {
                                Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                }
            }
        }

        ;
    };

    /**
     * The activity must not be null, since its FragmentManager is read right away and stored for
     * every later call.
     */
    public OrderDelegate(MainActivity activity)
    {
        this.mActivity = activity;
        this.mManager = mActivity.getSupportFragmentManager();
    }

    /**
     * The attach, resume and interaction callbacks do nothing in this delegate; only
     * onFragmentIntent routes intents.
     */
    @Override
    public void onFragmentAttached(String tag) {

    }

    @Override
    public void onFragmentResumed(String tag, Bundle bundle) {

    }

    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle bundle) {

    }

    @Override
    public void onFragmentInteraction(String tag, Intent data) {

    }

    @Override
    public void onFragmentInteraction(String tag, Fragment fragment, Intent data) {

    }

    /**
     * Returns true only on paths that end in return true. Cases with a guard return true when the
     * needed extra is present and break to the final false otherwise; cases with no guard
     * (paysuccess, pay.success, prepaid, address, web, goshop, and in.chat once logged in) act and
     * still reach the final false, and back returns true only on its scanner and success-screen
     * paths.
     */
    @Override
    public boolean onFragmentIntent(Fragment from, Intent intent) {
        String action = intent.getAction();

        // Only actions under the "io.almezo.order" prefix are handled here; returning false tells
        // the caller this delegate did not take the intent.
        if (!action.startsWith("io.almezo.order")) {
            return false;
        }

        // Either extra may be null; each case decides for itself whether it needs one and whether
        // to check it.
        final String orderID = intent.getStringExtra("OrderID");
        final String shopID = intent.getStringExtra("ShopID");

        switch (action) {
            // Back out of an order flow, chosen in this priority: a QR scanner just below the top
            // is skipped, a face-pay success screen on top gets its own anchor list, otherwise the
            // nearest anchor found by the first scan is shown, else a single pop.
            case "io.almezo.order.back": {
                Log.e("DEBUG", "---------------");

                // Scans from the top entry down and keeps the first name matching one of seven
                // anchor screens. For example, with entries ShopDetailFragment,
                // OrderSubmitFragment, OrderBuyerCreatedFragment from bottom to top, the scan
                // checks index 2, then 1, then matches at 0 and keeps ShopDetailFragment.
                String syntheticBackStackEntryName = null;
                for (int i = mManager.getBackStackEntryCount() - 1; i >= 0; --i) {
                    FragmentManager.BackStackEntry backStackEntry = mManager.getBackStackEntryAt(i);

                    Log.i("DEBUG", "Entry: " + i + " @ " + backStackEntry + "," + backStackEntry.getId() + "," + backStackEntry.getName());

                    // Entry names are compared with simple class names, so an entry counts as an
                    // anchor only if it was added to the back stack under exactly that name; null
                    // names are skipped by each branch.
                    if (backStackEntry.getName() != null && backStackEntry.getName().equals(NewOrderSellerPagerFragment.class.getSimpleName())) {
                        syntheticBackStackEntryName = NewOrderSellerPagerFragment.class.getSimpleName();
                        break;
                    } else if (backStackEntry.getName() != null && backStackEntry.getName().equals(OrderBuyerPagerFragment.class.getSimpleName())) {
                        syntheticBackStackEntryName = OrderBuyerPagerFragment.class.getSimpleName();
                        break;
                    } else if (backStackEntry.getName() != null && backStackEntry.getName().equals(ShopDetailFragment.class.getSimpleName())) {
                        syntheticBackStackEntryName = ShopDetailFragment.class.getSimpleName();
                        break;
                    } else if (backStackEntry.getName() != null && backStackEntry.getName().equals(SearchResultFragment.class.getSimpleName())) {
                        syntheticBackStackEntryName = SearchResultFragment.class.getSimpleName();
                        break;
                    } else if (backStackEntry.getName() != null && backStackEntry.getName().equals(ChatFragment.class.getSimpleName())) {
                        syntheticBackStackEntryName = ChatFragment.class.getSimpleName();
                        break;
                    } else if (backStackEntry.getName() != null && backStackEntry.getName().equals(ShopProductsFragment.class.getSimpleName())) {
                        syntheticBackStackEntryName = ShopProductsFragment.class.getSimpleName();
                        break;
                    } else if (backStackEntry.getName() != null && backStackEntry.getName().equals(SearchProductDetailFragment.class.getSimpleName())) {
                        syntheticBackStackEntryName = SearchProductDetailFragment.class.getSimpleName();
                        break;
                    }
                }

                // When the entry just below the top is the scanner, two pops remove the current
                // screen and the scanner together, so back does not reopen the camera; this runs
                // before the anchor is used and overrides it.
                if (mManager.getBackStackEntryCount() >= 2) {
                    // Index count - 2 is the entry under the top one, so the size check above
                    // keeps it from going negative.
                    FragmentManager.BackStackEntry entry = mManager.getBackStackEntryAt(mManager.getBackStackEntryCount() - 2);
                    Log.i("BackStackName", "" + entry.getName());
                    if (entry.getName() != null && entry.getName().equals(CaptureFragment.class.getSimpleName())) {
                        mManager.popBackStack();

                        mManager.popBackStack();

                        return true;
                    }
                }

                // A face-pay success screen on top uses a different anchor list from the first
                // scan: it adds GroupBuyProductDetailFragment and PersonalFragment and leaves out
                // the seller pager, search results and shop products, then pops to the first match
                // from the top at once.
                if (mManager.getBackStackEntryAt(mManager.getBackStackEntryCount() - 1).getName().equals(OrderFacePaySuccessFragment.class.getSimpleName())) {
                    for (int i = mManager.getBackStackEntryCount() - 1; i >= 0; --i) {
                        FragmentManager.BackStackEntry backStackEntry = mManager.getBackStackEntryAt(i);

                        if (backStackEntry.getName() != null && backStackEntry.getName().equals(OrderBuyerPagerFragment.class.getSimpleName())) {
                            syntheticBackStackEntryName = OrderBuyerPagerFragment.class.getSimpleName();
                            // Flag 0 pops everything above the named entry but keeps that entry,
                            // so the anchor screen becomes visible again.
                            mManager.popBackStack(syntheticBackStackEntryName, 0);
                            return true;
                        } else if (backStackEntry.getName() != null && backStackEntry.getName().equals(ChatFragment.class.getSimpleName())) {
                            syntheticBackStackEntryName = ChatFragment.class.getSimpleName();
                            mManager.popBackStack(syntheticBackStackEntryName, 0);
                            return true;
                        } else if (backStackEntry.getName() != null && backStackEntry.getName().equals(SearchProductDetailFragment.class.getSimpleName())) {
                            syntheticBackStackEntryName = SearchProductDetailFragment.class.getSimpleName();
                            mManager.popBackStack(syntheticBackStackEntryName, 0);
                            return true;
                        } else if (backStackEntry.getName() != null && backStackEntry.getName().equals(GroupBuyProductDetailFragment.class.getSimpleName())) {
                            syntheticBackStackEntryName = GroupBuyProductDetailFragment.class.getSimpleName();
                            mManager.popBackStack(syntheticBackStackEntryName, 0);
                            return true;
                        } else if (backStackEntry.getName() != null && backStackEntry.getName().equals(ShopDetailFragment.class.getSimpleName())) {
                            syntheticBackStackEntryName = ShopDetailFragment.class.getSimpleName();
                            mManager.popBackStack(syntheticBackStackEntryName, 0);
                            return true;
                        } else if (backStackEntry.getName() != null && backStackEntry.getName().equals(PersonalFragment.class.getSimpleName())) {
                            syntheticBackStackEntryName = PersonalFragment.class.getSimpleName();
                            mManager.popBackStack(syntheticBackStackEntryName, 0);
                            return true;
                        }
                    }


                    // With no anchor below the success screen, a null name with
                    // POP_BACK_STACK_INCLUSIVE pops every entry, returning to whatever the
                    // activity shows with an empty stack.
                    mManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);


                    mManager.popBackStack();

                    return true;
                }

                // Outside the scanner and success-screen cases, back returns to the nearest anchor
                // from the first scan, or removes only the top entry when none was found.
                if (syntheticBackStackEntryName != null) {
                    mManager.popBackStack(syntheticBackStackEntryName, 0);
                } else {
                    mManager.popBackStack();
                }

                Log.e("DEBUG", "---------------");

                break;
            }
            // Every order status case follows one pattern: with an OrderID it pushes that status
            // screen and returns true, without one it breaks and the intent is reported as not
            // handled.
            case "io.almezo.order.buyer.created": {
                if (orderID != null) {
                    OrderBuyerCreatedFragment buyerCreatedFragment = OrderBuyerCreatedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(buyerCreatedFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.buyer.paid": {
                if (orderID != null) {
                    OrderBuyerPaidFragment buyerPaidFragment = OrderBuyerPaidFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(buyerPaidFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            // This and pay.success push the same success screen and differ only in the boolean
            // passed to newInstance, false here and true below; neither checks orderID.
            case "io.almezo.order.paysuccess": {
                OrderFacePaySuccessFragment successFragment = OrderFacePaySuccessFragment.newInstance(orderID, false);
                TransitionHelper.with(mActivity)
                        .push(successFragment)
                        .into(R.id.container);

                break;
            }
            case "io.almezo.order.pay.success": {
                OrderFacePaySuccessFragment buyerPaidSuccessFragment = OrderFacePaySuccessFragment.newInstance(orderID, true);
                TransitionHelper.with(mActivity)
                        .push(buyerPaidSuccessFragment)
                        .into(R.id.container);
                break;
            }
            // Keyed by shop rather than order; shopID goes to the prepaid screen without a null
            // check.
            case "io.almezo.order.prepaid": {

                OrderPrepaidFragment opf = OrderPrepaidFragment.newInstance(shopID);
                TransitionHelper.with(mActivity).push(opf).into(R.id.container);
                break;
            }
            case "io.almezo.order.seller.created": {
                if (orderID != null) {
                    OrderSellerCreatedFragment sellerCreatedFragment = OrderSellerCreatedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(sellerCreatedFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.seller.paid": {
                if (orderID != null) {
                    OrderSellerPaidFragment sellerPaidFragment = OrderSellerPaidFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(sellerPaidFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.seller.shipped": {
                if (orderID != null) {
                    OrderSellerShippedFragment sellerShippedFragment = OrderSellerShippedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(sellerShippedFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.buyer.shipped": {
                if (orderID != null) {
                    OrderBuyerShippedFragment buyerShippedFragment = OrderBuyerShippedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(buyerShippedFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.seller.confirmed": {
                if (orderID != null) {
                    OrderSellerConfirmedFragment sellerConfirmedFragment = OrderSellerConfirmedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(sellerConfirmedFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.buyer.confirmed": {
                if (orderID != null) {
                    OrderBuyerConfirmedFragment buyerConfirmedFragment = OrderBuyerConfirmedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(buyerConfirmedFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.seller.canceled": {
                if (orderID != null) {
                    OrderSellerCanceledFragment sellerCanceledFragment = OrderSellerCanceledFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(sellerCanceledFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.buyer.canceled": {
                if (orderID != null) {
                    OrderBuyerCanceledFragment buyerCanceledFragment = OrderBuyerCanceledFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(buyerCanceledFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.seller.reviewed": {
                if (orderID != null) {
                    OrderSellerReviewedFragment reviewedFragment = OrderSellerReviewedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(reviewedFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.buyer.reviewed": {
                if (orderID != null) {
                    OrderBuyerReviewedFragment reviewedFragment = OrderBuyerReviewedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(reviewedFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.seller.refunding": {
                if (orderID != null) {
                    OrderSellerRefundingFragment refundingFragment = OrderSellerRefundingFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(refundingFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.buyer.refunding": {
                if (orderID != null) {
                    OrderBuyerRefundingFragment refundingFragment = OrderBuyerRefundingFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(refundingFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.seller.refundFinished": {
                if (orderID != null) {
                    OrderSellerRefundFinishedFragment finishedFragment = OrderSellerRefundFinishedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(finishedFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.buyer.refundFinished": {
                if (orderID != null) {
                    OrderBuyerRefundFinishedFragment finishedFragment = OrderBuyerRefundFinishedFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(finishedFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.seller.refundApplication": {
                if (orderID != null) {
                    OrderSellerRefundApplicationFragment applicationFragment = OrderSellerRefundApplicationFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(applicationFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.buyer.refundApplication": {
                if (orderID != null) {
                    OrderBuyerRefundApplicationFragment applicationFragment = OrderBuyerRefundApplicationFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity)
                            .push(applicationFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }
            // Needs a non-null, non-empty ShopID, unlike prepaid and goshop, which pass it
            // unchecked.
            case "io.almezo.order.submit": {

                if(shopID != null && !shopID.equals("")) {
                    OrderSubmitFragment submitFrag = OrderSubmitFragment.newInstance(shopID);
                    TransitionHelper.with(mActivity).push(submitFrag).into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.qr": {
                // Any order ID will display a Qr Code.
                if (orderID != null) {
                    BaseFragment orderQrFrag = OrderQrCodeFragment.newInstance(orderID);
                    TransitionHelper.with(mActivity).push(orderQrFrag).into(R.id.container);
                    return true;
                }
                break;
            }

            // Asks the server for the signed payment string of this order, and pay hands it to
            // Alipay. The intent counts as handled as soon as the request is sent, before any
            // payment result, and a failed sign request ends the flow with no message because
            // onFailure is empty.
            case "io.almezo.order.pay": {
                if (orderID != null) {
                    AlmezoVolleyClient.with(mActivity).getOrderSign(orderID, new AlmezoApiHandler<AlipaySign>() {
                        @Override
                        public void onSuccess(int statusCode, AlipaySign response) {
                            Log.i("TAG", "Response: " + response.sign);
                            pay(response.sign, orderID, SDK_PAY_FLAG);

                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                        }
                    });
                    return true;
                }
                break;
            }

            // Same sign request as the pay case, but SDK_PREPAID_FLAG sends the SDK result to the
            // recharge-dialog branch of mHandler rather than to order polling.
            case "io.almezo.order.actionPrepaid": {
                if (orderID != null) {
                    AlmezoVolleyClient.with(mActivity).getOrderSign(orderID, new AlmezoApiHandler<AlipaySign>() {
                        @Override
                        public void onSuccess(int statusCode, AlipaySign response) {
                            Log.i("TAG", "Response: " + response.sign);
                            pay(response.sign, orderID, SDK_PREPAID_FLAG);

                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                        }
                    });
                    return true;
                }
                break;
            }

            // ACTION_DIAL opens the dialer with the number filled in instead of placing the call;
            // a missing, empty or whitespace-only Phone extra is not handled.
            case "io.almezo.order.phone": {
                String phone = intent.getStringExtra("Phone");
                Intent dialIntent;
                if(phone != null && !phone.trim().equals("")) {
                    dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    mActivity.startActivity(dialIntent);
                    return true;
                }
                break;
            }

            // NeedPopBack defaults to false when the extra is absent and is passed to the address
            // screen unchanged.
            case "io.almezo.order.address": {
                boolean needPop = false;
                needPop = intent.getBooleanExtra("NeedPopBack", false);
                PersonalAddressFragment paf = PersonalAddressFragment.newInstance(needPop);
                TransitionHelper.with(mActivity).push(paf).into(R.id.container);
                break;
            }

            //进入与店铺的会话
            case "io.almezo.order.in.chat": {

                //用户未登录时，弹出登录窗口
                if (!AppState.IsLoggedIn) {
                    LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
                    mManager.beginTransaction().add(loginDialogFragment, "").commit();
                    return true;
                }

                // UpState is read now and kept final so the nested callbacks can forward it to the
                // chat screen.
                final String upState = intent.getStringExtra("UpState");
                // The create request carries only a Shop whose apiId is the ShopID extra; the
                // server's response supplies the conversation ApiID used below.
                final Conversation chat = new Conversation();
                chat.shop = new Shop();
                chat.shop.apiId = shopID;
                AlmezoVolleyClient.with(mActivity).createConversation(chat,
                        new AlmezoApiHandler<Conversation>() {
                            @Override
                            public void onSuccess(int statusCode, final Conversation response) {
                                final Conversation conversation = response;
                                // The full shop is fetched after the conversation is created. The
                                // conversation is stored and the chat opened only when both
                                // requests succeed; a failure in either shows 出错了，请重试.
                                AlmezoVolleyClient.with(mActivity).getShop(shopID,
                                        new AlmezoApiHandler<Shop>() {
                                            @Override
                                            public void onSuccess(int statusCode, Shop response) {
                                                // The created conversation gets the full shop before
                                                // it is stored, so the stored copy holds shop
                                                // details and not only the ID that was sent.
                                                conversation.shop = response;
                                                DataStore.from(mActivity).StoreConversation(conversation);

                                                // ChatFragment receives a new intent holding the
                                                // conversation ApiID as ID and the forwarded
                                                // UpState, not the original intent.
                                                Intent intent = new Intent();
                                                intent.putExtra("ID", conversation.ApiID);
                                                intent.putExtra("UpState", upState);
                                                ChatFragment frag = ChatFragment.newInstance(intent);
                                                // This push goes through the delegate's
                                                // FragmentManager, while the other cases pass the
                                                // activity to TransitionHelper.
                                                TransitionHelper.with(mManager)
                                                        .push(frag)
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
                break;
            }

            //WebView跳转处理
            case "io.almezo.order.web": {
                // href may be null; it is passed on as is, with an empty second argument.
                String url = intent.getStringExtra("href");
                WebFragment frag = WebFragment.newInstance(url, "");
                TransitionHelper.with(mActivity)
                        .push(frag)
                        .into(R.id.container);
                break;
            }
            // Needs a ProductID extra; the OrderID and ShopID read above are not used here.
            case "io.almezo.order.product.detail": {
                String product_id = intent.getStringExtra("ProductID");
                if(product_id != null) {
                    OrderProductDetailFragment orderProductDetailFragment = OrderProductDetailFragment.newInstance(product_id);
                    TransitionHelper.with(mActivity)
                            .push(orderProductDetailFragment)
                            .into(R.id.container);
                    return true;
                }
                break;
            }

            // Opens the shop screen with false as the second argument; shopID is not checked for
            // null.
            case "io.almezo.order.goshop": {
                ShopDetailFragment sdf = ShopDetailFragment.newInstance(shopID, false);
                TransitionHelper.with(mActivity)
                        .push(sdf)
                        .into(R.id.container);

                break;
            }
        }

        return false;
    }

    /**
     * The request-code variant takes no intents; every call returns false, so callers go on to
     * other handlers.
     */
    @Override
    public boolean onFragmentIntent(Fragment from, Intent intent, int requestCode) {
        return false;
    }

    /**
     * PayTask.pay returns only when the payment ends, so it runs on a new thread; the result
     * string, the caller's flag and the order ID travel back to mHandler together in one Message.
     */
    private void pay(final String payInfo, final String orderID, final int flag) {

        Log.e("TAG", ">>>ALIPAY<<<: " + payInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                Log.i("TAG", "Result: " + result);
                // what carries the caller's flag, so one worker serves both order payments and
                // recharges and the handler picks the reaction.
                Message msg = new Message();
                msg.what = flag;
                msg.obj = result;

                // The order ID goes in the data bundle because obj already holds the result
                // string.
                Bundle bundle = new Bundle();
                bundle.putString("OrderID", orderID);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Starts status polling after a successful order payment; resetting the shared count gives
     * each payment its full three fetches, and a null or empty ID does nothing.
     */
    private void afterPay(String orderID) {
        if (!TextUtils.isEmpty(orderID)) {
            payRetryCount = 0;
            tryAfterPay(orderID);
        }
    }

    /**
     * Fetches the order and calls itself again from the response callback, so one request is in
     * flight at a time. Trace: afterPay sets 0; a fetch sees an unpaid status and the count
     * becomes 1, fetch again, 2, fetch again, 3; the next call shows the still-confirming toast
     * and stops. That is three fetches, sent back to back with no delay between them.
     */
    private void tryAfterPay(final String orderID) {
        if (payRetryCount >= 3) {
            if (mActivity != null) {
                Toast.makeText(mActivity, "支付结果确认中，请稍候刷新状态", Toast.LENGTH_SHORT).show();
            }

            return;
        }

        // With no activity, no request is sent and polling ends without a message.
        if (mActivity != null) {
            AlmezoVolleyClient.with(mActivity).getOrder(orderID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    // Pay and Confirm both count as paid; the success screen then opens with
                    // false, the same argument the paysuccess action passes.
                    if (response.status.equals("Pay") || response.status.equals("Confirm")) {
                        OrderFacePaySuccessFragment buyerPaidSuccessFragment = OrderFacePaySuccessFragment.newInstance(orderID, false);
                        TransitionHelper.with(mActivity)
                                .push(buyerPaidSuccessFragment)
                                .into(R.id.container);

                        return;
                    }

                    // Any other status uses up one attempt and tries again; the limit check at the
                    // top of the next call decides whether another fetch is sent.
                    ++payRetryCount;
                    tryAfterPay(orderID);
                }

                // A failed request neither retries nor shows a toast, so polling ends there and
                // the user sees no result screen.
                @Override
                public void onFailure(int statusCode, String response) {
                }
            });
        }
    }
}
