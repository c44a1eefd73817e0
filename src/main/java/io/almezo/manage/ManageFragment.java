/*
 * Shows a shop owner's management screen, fills it from the locally stored user and shop and from
 * server requests, and turns taps into Intents carrying action strings. onCreate reads the cached
 * shop so getTitle and the click handlers have mShop before any request returns. Each onResume
 * rereads the cache, paints it, then fires four requests whose callbacks each update their own
 * views in whatever order they finish. Several actions depend on a bound Alipay account; the bind
 * dialog sends the account to the server and, on success, stores the returned shop and reruns the
 * refresh.
 */
package io.almezo.manage;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.data.DataStore;
import io.almezo.data.ShopMoney;
import io.almezo.models.Category;
import io.almezo.models.OrderList;
import io.almezo.models.PostList;
import io.almezo.models.Shop;
import io.almezo.models.User;
import io.almezo.utils.CategoryUtils;

import java.text.DecimalFormat;

/**
 * A single instance of this fragment is the click listener for every button registered in
 * setupListeners, so onClick tells the sources apart by view id.
 */
public class ManageFragment extends BaseFragment implements View.OnClickListener{
    public static final  String NAMESPACE = "io.almezo.manage";
    public static final String TAG = "ManageFragment";

    /**
     * Action strings placed in the Intents that the click and menu handlers pass to startIntent.
     */
    public static final String ACTION_SHOP_QR = "io.almezo.manage.shopQr";
    public static final String ACTION_SETTINGS = "io.almezo.manage.settings";
    public static final String ACTION_WEB = "io.almezo.manage.web";
    public static final String ACTION_PERSONAL = "io.almezo.manage.personal";

    public static final String ACTION_COUPON = "io.almezo.manage.coupon";
    public static final String ACTION_REVIEW = "io.almezo.manage.review";
    public static final String ACTION_ADD_PRODUCT = "io.almezo.manage.addProduct";
    public static final String ACTION_SHELF = "io.almezo.manage.shelf";
    public static final String ACTION_ORDER = "io.almezo.manage.order";
    public static final String ACTION_POST = "io.almezo.manage.post";
    public static final String ACTION_ACCOUNT = "io.almezo.manage.account";
    public static final String ACTION_GALLERY = "io.almezo.manage.gallery";
    public static final String ACTION_PREVIEW = "io.almezo.manage.preview";
    public static final String ACTION_SHOP_DETAIL = "io.almezo.manage.shopDetail";
    public static final String ACTION_EXPENSE = "io.almezo.manage.expense";
    public static final String ACTION_QUERY_FLOWS = "io.almezo.manage.queryFlows";
    public static final String ACTION_PUBLISH_POST = "io.almezo.manage.publishPost";
    public static final String ACTION_PRIVILEGE = "io.almezo.manage.privilege";
    public static final String ACTION_VIP = "io.almezo.manage.vip";
    public static final String ACTION_FANS = "io.almezo.manage.fans";
    public static final String ACTION_PAY_QR = "io.almezo.manage.qr.pay";
    public static final String ACTION_MANAGE_FSEND = "io.almezo.manage.fsend";
    public static final String ACTION_ADD_SALE_PRODUCT = "io.almezo.manage.add.saleProduct";
    public static final String ACTION_ORDER_CONFIRMED = "io.almezo.manage.confirmed";
    public static final String ACTION_ORDER_REVIEWED = "io.almezo.manage.reviewed";

    /**
     * Keeps at least one integer digit and one or two fraction digits, so 3 becomes "3.0" and
     * 7.456 becomes "7.46".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private NestedScrollView mScrollView;
    private ImageView mLogoImage;
    private TextView mFansCountText;
    private TextView mReviewCountText;
    private TextView mPostCountText;
    private View mFansButton;
    private View mReviewButton;
    private View mPostButton;


    private View mManageVipButton;
    private View mManagePostButton;
    private View mPublishProductButton;
    private View mShelfButton;
    private View mOrderButton;
    private View mPersonalButton;
    private View mAccountButton;
    private View mQueryButton;
    private TextView mAccountBalanceTv;
    private TextView mAccountTv;


    //是否绑定视图
    private View mIsBindLayout;
    /**
     * updateViews makes one of these two layouts visible, based on whether shop.alipayAccount is
     * empty; tapping the not-bound layout opens the bind dialog.
     */
    private View mNotBindLayout;


    private TextView mOrderCountTv;
    private TextView mTotalTv;


    /**
     * Reloaded from DataStore in onCreate and getData, and replaced by the server copy when
     * getShop succeeds; most click handlers dereference mShop.
     */
    private User mUser;
    private Shop mShop;
    /**
     * Set from the remain field of the latest getShopMoney response.
     */
    private double mBalance;


    /**
     * Tapping this layout takes the same path as the order button, because onClick compares the
     * view's id with this layout's id.
     */
    private View mOrderCountLayout;

    /**
     * The arguments bundle is left empty; this class never reads it.
     */
    public static ManageFragment newInstance() {
        ManageFragment fragment = new ManageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Relies on mShop having been loaded from the store in onCreate.
     */
    @Override
    public String getTitle() {
        return mShop.name;
    }

    @Override
    public boolean shouldShowTabBar() {
        return true;
    }

    @Override
    public boolean shouldShowToolbar() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manage, container, false);

        // bindViews has to run first, because setupListeners dereferences the fields it fills.
        bindViews(rootView);
        setupListeners();
        return rootView;
    }


    /**
     * Refreshes on every resume, so coming back from a sub-screen, or from the bind dialog's
     * success callback, shows current counts and binding state.
     */
    @Override
    public void onResume() {
        super.onResume();
        getData();

    }

    /**
     * Looks up every view this fragment touches and casts the ones whose text or image it sets.
     */
    private void bindViews(View rootView) {
        mScrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);
        mLogoImage = (ImageView) rootView.findViewById(R.id.logo_image);
        mFansButton = rootView.findViewById(R.id.fans_btn);
        mFansCountText = (TextView) rootView.findViewById(R.id.fav_count_text);
        mReviewButton = rootView.findViewById(R.id.review_btn);
        mReviewCountText = (TextView) rootView.findViewById(R.id.review_count_text);
        mPostButton = rootView.findViewById(R.id.post_btn);
        mPostCountText = (TextView) rootView.findViewById(R.id.post_count_text);

        mPublishProductButton = rootView.findViewById(R.id.publish_product_btn);
        mManageVipButton = rootView.findViewById(R.id.manage_vip_btn);
        mManagePostButton = rootView.findViewById(R.id.manage_post_btn);
        mShelfButton = rootView.findViewById(R.id.shelf_btn);
        mOrderButton = rootView.findViewById(R.id.order_btn);
        mPersonalButton = rootView.findViewById(R.id.personal_btn);
        mAccountButton = rootView.findViewById(R.id.set_btn);
        mQueryButton = rootView.findViewById(R.id.action_query);

        //支付宝信息显示与未绑定
        mIsBindLayout = rootView.findViewById(R.id.is_bind_layout);
        mNotBindLayout = rootView.findViewById(R.id.not_bind_layout);
        mOrderCountLayout = rootView.findViewById(R.id.order_count_btn);

        mAccountBalanceTv = (TextView) rootView.findViewById(R.id.balance_tv);
        mAccountTv = (TextView) rootView.findViewById(R.id.account_tv);
        mOrderCountTv = (TextView) rootView.findViewById(R.id.order_count_text);
        mTotalTv = (TextView) rootView.findViewById(R.id.total_tv);

        // Without this call onCreateOptionsMenu is not invoked and the preview menu item never
        // appears.
        setHasOptionsMenu(true);
    }

    /**
     * The bound and not-bound layouts differ here: only the not-bound one is clickable, and it
     * opens the bind dialog.
     */
    private void setupListeners() {
        mLogoImage.setOnClickListener(this);
        mFansButton.setOnClickListener(this);
        mReviewButton.setOnClickListener(this);
        mPostButton.setOnClickListener(this);
        mQueryButton.setOnClickListener(this);
        mNotBindLayout.setOnClickListener(this);

        mPublishProductButton.setOnClickListener(this);
        mManageVipButton .setOnClickListener(this);
        mManagePostButton.setOnClickListener(this);
        mShelfButton.setOnClickListener(this);
        mOrderButton.setOnClickListener(this);
        mPersonalButton.setOnClickListener(this);
        mAccountButton.setOnClickListener(this);
        mOrderCountLayout.setOnClickListener(this);
    }

    /**
     * Runs before the view exists; if the store has no user for AppState.Username, mShop stays
     * null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = DataStore.from(getActivity()).GetUser(AppState.Username);
        if (mUser != null) {
            mShop = mUser.shop;
        }
    }

    /**
     * The cached shop is painted right away, then the four requests run on their own; a failure
     * callback does nothing, so the cached or earlier values stay on screen.
     */
    private void getData() {
        mUser = DataStore.from(getActivity()).GetUser(AppState.Username);
        if (mUser != null) {
            mShop = mUser.shop;
            if (mShop != null) {
                updateViews(mShop);

                // Only the total field of the returned order list is used, as the order count.
                AlmezoVolleyClient.with(this).getShopOrderList(mShop.apiId, "0", 0, new AlmezoApiHandler<OrderList>() {
                    @Override
                    public void onSuccess(int statusCode, OrderList response) {
                        // Concatenating with the empty string turns the number into text, so a
                        // total of 12 shows as "12".
                        mOrderCountTv.setText(""+response.total);
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {

                    }
                 });

                // The remaining amount becomes the balance and the total amount becomes the total,
                // each with a currency suffix; for example, remain 150.5 shows as "150.5 元". A
                // null response changes nothing.
                AlmezoVolleyClient.with(this).getShopMoney(mShop.apiId, new AlmezoApiHandler<ShopMoney>() {
                    @Override
                    public void onSuccess(int statusCode, ShopMoney response) {
                        if (response != null) {
                            mBalance = response.remain;
                            mAccountBalanceTv.setText(priceFormat.format(response.remain) +" 元");
                            mTotalTv.setText(priceFormat.format(response.total) +" 元");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {

                    }
                });

                // The fresh shop is written back to the store before it is displayed, so the next
                // getData and the bind dialog's shop-id lookup see it.
                AlmezoVolleyClient.with(this).getShop(mShop.apiId, new AlmezoApiHandler<Shop>() {
                    @Override
                    public void onSuccess(int statusCode, Shop response) {
                        // Returns early once the fragment is detached, because the steps below
                        // need getActivity.
                        if (!isAdded()) {
                            return;
                        }
                        DataStore.from(getActivity()).StoreShop(response);
                        updateViews(response);
                        // mShop is replaced only after the views are updated, and from then on
                        // click handlers use the server's fields, such as alipayAccount.
                        mShop = response;
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {

                    }
                });

                // As with orders, only the total of the returned post list is displayed.
                AlmezoVolleyClient.with(this).getPostCount(mShop.apiId, new AlmezoApiHandler<PostList>() {
                    @Override
                    public void onSuccess(int statusCode, PostList response) {
                        mPostCountText.setText("" + response.total);
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                    }
                });

            }
        }
    }

    /**
     * Does nothing for a null shop. Sets the counts, picks the bound or not-bound layout, and
     * loads the logo.
     */
    private void updateViews(Shop shop) {
        if (shop != null) {
            mFansCountText.setText("" + shop.favCount);
            mReviewCountText.setText("" + shop.reviewCount);
            // TextUtils.isEmpty treats both null and "" as not bound.
            if (TextUtils.isEmpty(shop.alipayAccount)) {
                mIsBindLayout.setVisibility(View.GONE);
                mNotBindLayout.setVisibility(View.VISIBLE);
            } else {
                mIsBindLayout.setVisibility(View.VISIBLE);
                mNotBindLayout.setVisibility(View.GONE);
                mAccountTv.setText(shop.alipayAccount);
            }

            if(shop.logoAsset != null) {
                // A shop with a logo asset loads its remote URL through Glide, with disk caching
                // for all variants.
                Glide.with(getActivity()).load(shop.logoAsset.remoteUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(mLogoImage);
            } else {
                // With no logo asset, a default image is picked from the shop's category name.
                Category category = DataStore.from(getActivity()).GetCategory(shop.CategoryID);
                if (category != null) {
                    int logoID = CategoryUtils.GetDefaultLogo(category.name);
                    // A logo id of 0 means no default exists, so the image is left as it was.
                    if (logoID != 0) {
                        mLogoImage.setImageResource(logoID);
                    }
                }
            }
        }
    }
    /**
     * Each block tests the clicked id separately instead of using else-if, so the order of the
     * blocks does not change which one runs.
     */
    @Override
    public void onClick(View v) {

        //发布特卖商品
        if (v.getId() == R.id.publish_product_btn) {

            //判断是否绑定支付宝(不管是否合法)
            if (TextUtils.isEmpty(mShop.alipayAccount)) {
                // Publishing a sale product is refused with a toast until an Alipay account is
                // stored on the shop.
                Toast.makeText(getActivity(),"请先绑定支付宝帐户,再发布特卖商品",Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(ACTION_ADD_SALE_PRODUCT);
                startIntent(intent);

            }
        }
        //添加绑定支付宝
        if (v.getId() == R.id.not_bind_layout) {

            // A title-less dialog with a custom layout, which back or an outside touch can
            // dismiss.
            final AppCompatDialog dialog = new AppCompatDialog(getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_add_account);
            dialog.setCancelable(true);

            final EditText alipayAccount = (EditText) dialog.findViewById(R.id.alipayAccount);
            final EditText alipayRealName = (EditText) dialog.findViewById(R.id.alipayRealName);
            final TextView webLink = (TextView) dialog.findViewById(R.id.bind_link_tv);
            // Gives the protocol link text an underline.
            webLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            final View cancel = dialog.findViewById(R.id.cancel_btn);
            final View confirm = dialog.findViewById(R.id.confirm_btn);

            // After each edit, an empty account field disables confirm and shows a toast, and a
            // non-empty one enables it.
            alipayAccount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (alipayAccount.length() > 0) {
                        confirm.setEnabled(true);
                    } else {
                        Toast.makeText(getContext(),"支付宝账户格式错误",Toast.LENGTH_SHORT).show();
                        confirm.setEnabled(false);
                    }
                }
            });

            // This watcher checks only the name field, so confirm's handler rechecks both fields
            // when it is tapped.
            alipayRealName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (alipayRealName.length() > 0) {
                        confirm.setEnabled(true);
                    } else {
                        Toast.makeText(getContext(),"真实姓名错误",Toast.LENGTH_SHORT).show();
                        confirm.setEnabled(false);
                    }
                }
            });


            // One listener handles the link, cancel and confirm views in the dialog, telling them
            // apart by id.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到 WEB 页面
                    if (v.getId() == R.id.bind_link_tv) {

                        // The dialog is closed before the web screen opens, and the page address
                        // travels in the "href" extra.
                        dialog.dismiss();
                        Intent intent = new Intent(ACTION_WEB);
                        intent.putExtra("href","http://www.shop-portal.example/protocol.html");
                        startIntent(intent);
                    }

                    if (v.getId() == R.id.cancel_btn) {
                        dialog.dismiss();
                    }
                    //确定绑定
                    if (v.getId() == R.id.confirm_btn) {

                        // Confirm is disabled at once so repeated taps can't send a second
                        // request.
                        confirm.setEnabled(false);

                        String account = alipayAccount.getText().toString().trim();
                        String name = alipayRealName.getText().toString().trim();

                        //判断输入内容是否为空
                        if( account.equals("") | name.equals("")) {
                            // When a context exists, the toast and return keep the dialog open;
                            // confirm stays disabled until a watcher enables it on the next edit.
                            if(getContext() !=null) {
                                Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            // The update carries only the account and real name, in a new Shop
                            // object.
                            Shop payload = new Shop();
                            payload.alipayAccount = account;
                            payload.alipayName = name;
                            // The shop id comes from the stored user again, not from mShop.
                            String shopID = DataStore.from(getContext()).GetUser(AppState.Username).shop.apiId;

                            // On success the returned shop is stored and onResume is called to
                            // rerun getData, which switches the view to the bound layout. On
                            // failure a network toast is shown.
                            AlmezoVolleyClient.with(getContext()).modifyShop(shopID, payload, new AlmezoApiHandler<Shop>() {
                                @Override
                                public void onSuccess(int statusCode, Shop response) {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    DataStore.from(getContext()).StoreShop(response);
                                    onResume();
                                }

                                @Override
                                public void onFailure(int statusCode, String response) {
                                    showNetworkToast();
                                }
                            });
                        }
                        // The dialog closes as soon as the request is sent, without waiting for
                        // the server's reply.
                        dialog.dismiss();
                    }
                }
            };

            cancel.setOnClickListener(clickListener);
            confirm.setOnClickListener(clickListener);
            webLink.setOnClickListener(clickListener);
            dialog.show();
        }

        //查询
        if (v.getId() == R.id.action_query) {
            // With an account present, the tap goes straight to the account screen; otherwise a
            // hint dialog offers to go there.
            if(mShop.alipayAccount != null) {
                Intent intent = new Intent(ACTION_ACCOUNT);
                startIntent(intent);
            } else {
                final AppCompatDialog dialog = new AppCompatDialog(getContext());
                dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_hint_bind);
                dialog.setCancelable(true);
                View  cancle = dialog.findViewById(R.id.btn_cancel);
                View  bind = dialog.findViewById(R.id.btn_bind);

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Compares the clicked view's id with the ids of the hint dialog's two
                        // buttons. Cancel only closes the dialog; bind opens the account screen
                        // and then closes it.
                        if (v.getId() == cancle.getId()) {
                            dialog.dismiss();
                        }
                        if (v.getId() == bind.getId()) {
                            Intent intent = new Intent(ACTION_ACCOUNT);
                            startIntent(intent);
                            dialog.dismiss();
                        }
                    }
                };
                cancle.setOnClickListener(clickListener);
                bind.setOnClickListener(clickListener);
                dialog.show();

            }
        }

        //用户管理
        if (v.getId() == R.id.manage_vip_btn) {
            // The VIP screen receives the shop's server id in the "ShopID" extra.
            Intent intent = new Intent(ACTION_VIP);
            intent.putExtra("ShopID", mShop.apiId);
            startIntent(intent);
        }

        //优惠管理
        if (v.getId() == R.id.manage_post_btn) {
            Intent intent = new Intent(ACTION_PUBLISH_POST);
            startIntent(intent);
        }
        //上下架
        if (v.getId() == R.id.shelf_btn) {
            Intent intent = new Intent(ACTION_SHELF);
            startIntent(intent);
        }
        //订单
        if (v.getId() == R.id.order_btn || v.getId() == mOrderCountLayout.getId()) {

            // Same gate as the query button, but with an account present it opens the order
            // screen. The hint dialog still leads to the account screen.
            if(mShop.alipayAccount != null) {
                Intent intent = new Intent(ACTION_ORDER);
                startIntent(intent);
            } else {
                final AppCompatDialog dialog = new AppCompatDialog(getContext());
                dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_hint_bind);
                dialog.setCancelable(true);
                final View  cancle = dialog.findViewById(R.id.btn_cancel);
                final View  bind = dialog.findViewById(R.id.btn_bind);

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == cancle.getId()) {
                            dialog.dismiss();
                        }
                        if (v.getId() == bind.getId()) {
                            Intent intent = new Intent(ACTION_ACCOUNT);
                            startIntent(intent);
                            dialog.dismiss();
                        }
                    }
                };
                cancle.setOnClickListener(clickListener);
                bind.setOnClickListener(clickListener);
                dialog.show();

            }
        }
        if (v.getId() == R.id.post_btn) {
            // The post, review and fans screens also receive the shop id in the "ShopID" extra.
            Intent intent = new Intent(ACTION_POST);
            intent.putExtra("ShopID", mShop.apiId);
            startIntent(intent);
        }
        if (v.getId() == R.id.review_btn) {
            Intent intent = new Intent(ACTION_REVIEW);
            intent.putExtra("ShopID", mShop.apiId);
            startIntent(intent);
        }

        if (v.getId() == R.id.fans_btn) {
            // The fans button sends the same action and extra as the VIP management button.
            Intent intent = new Intent(ACTION_VIP);
            intent.putExtra("ShopID", mShop.apiId);
            startIntent(intent);
        }

        if (v.getId() == R.id.set_btn) {
            Intent intent = new Intent(ACTION_SETTINGS);
            startIntent(intent);
        }
        if (v.getId() == R.id.personal_btn) {
            Intent intent = new Intent(ACTION_PERSONAL);
            startIntent(intent);
        }
        // Only a shop with a remote logo reacts to a tap on the logo. The URL goes to mListener
        // under the "ShowPhotoBig" key, not through startIntent.
        if (v.getId() == R.id.logo_image && mShop.logoAsset != null) {
            Intent intent = new Intent();
            intent.putExtra("RemoteUrl", mShop.logoAsset.remoteUrl);
            mListener.onFragmentInteraction("ShowPhotoBig", intent);

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The manage menu is inflated before the superclass adds its items.
        inflater.inflate(R.menu.menu_manage_double, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Preview opens the shop detail screen for this shop id; the result always comes from the
        // superclass, so the item is never reported as consumed here.
        if (item.getItemId() == R.id.action_preview) {

            Intent intent = new Intent(ACTION_SHOP_DETAIL);
            intent.putExtra("ShopID", mShop.apiId);
            startIntent(intent);
        }
        return super.onOptionsItemSelected(item);
    }


}
