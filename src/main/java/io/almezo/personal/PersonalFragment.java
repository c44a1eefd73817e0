/*
 * Shows the personal-center screen: it inflates the layout, binds its views and registers itself
 * as the click listener for each button. On every resume, reload either shows the login panel or
 * fills the profile from the locally stored user. getData then fetches the full user from the
 * server when a token exists but the cached user or its shop is missing, stores it and fills the
 * views again. fillView reads mUser, so it runs only after mUser has been set. Each button click
 * is mapped to one of the ACTION_ strings and handed to startIntent.
 */
package io.almezo.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.data.DataStore;
import io.almezo.models.User;

/**
 * 个人中心：编辑个人信息，登录，
 */
public class PersonalFragment extends BaseFragment
        implements View.OnClickListener {
    public static final String TAG = "PersonalFragment";
    public static final String NAMESPACE = "io.almezo.personal";
    /**
     * Action strings for the Intents built in onClick, all prefixed with NAMESPACE; ACTION_LOGOUT
     * is also used by PersonalSettingsFragment.
     */
    public static final String ACTION_LOGIN = "io.almezo.personal.login";
    public static final String ACTION_LOGOUT = "io.almezo.personal.logout";
    public static final String ACTION_SHOP = "io.almezo.personal.shop";
    public static final String ACTION_APPLY = "io.almezo.personal.apply";
    public static final String ACTION_ABOUT = "io.almezo.personal.about";
    public static final String ACTION_COUPON = "io.almezo.personal.coupon";
    public static final String ACTION_SCAN = "io.almezo.personal.scan";
    public static final String ACTION_CHANGE_IMAGE = "io.almezo.personal.image";
    public static final String ACTION_EDIT = "io.almezo.personal.edit";
    public static final String ACTION_ADDRESS = "io.almezo.personal.address";
    public static final String ACTION_MY_GROUP_BUY = "io.almezo.personal.my.groupbuy";
    public static final String ACTION_INSTRUCTION = "io.almezo.personal.instruction";
    public static final String ACTION_SETTINGS = "io.almezo.personal.settings";
    public static final String ACTION_SERVICE = "io.almezo.personal.service";
    public static final String ACTION_SHARE = "io.almezo.personal.share";
    public static final String ACTION_ORDER = "io.almezo.personal.order";
    /**
     * View fields are assigned in bindViews and stay null until onCreateView has run.
     */
    private View mSettingsButton;
    private View mAboutButton;
    private View mLoginButton;
    private View mLoginView;
    private View mCoverButton;
    private View mAddressButton;
    private View mOrderButton;
    private View mGroupBuyButton;
    private View mCouponButton;
    private View mApplyButton;
    private View mApplyLayout;
    private View mScanButton;
    private View mServiceButton;
    /**
     * Set by reload from DataStore or by a successful getData response; fillView reads it without
     * a null check.
     */
    private User    mUser;
    private ImageView mUserIcon;
    private ImageView mGenderImage;
    private TextView  mTextNickname;
    private TextView  mTextUsername;
    private boolean  mShouldShowTab;
    private NestedScrollView mScrollView;
    public String getTitle() { return "个人中心"; }
    /**
     * Comes from the "ShowTab" argument; it stays false when the fragment is built without
     * arguments, because onCreate only reads it when arguments exist.
     */
    public boolean shouldShowTabBar() { return mShouldShowTab; }

    /**
     * The flag is stored under the key "ShowTab", which is the same key onCreate reads back.
     */
    public static PersonalFragment newInstance(boolean showTab) {
        PersonalFragment fragment = new PersonalFragment();
        Bundle args = new Bundle();
        args.putBoolean("ShowTab", showTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the constructor is called directly, and getBoolean returns
        // false for a missing key, so either case leaves the tab bar hidden.
        if (getArguments() != null) {
            mShouldShowTab = getArguments().getBoolean("ShowTab");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal, container, false);
        // bindViews must run before attachListeners, because attachListeners calls methods on the
        // fields that bindViews assigns.
        bindViews(rootView);
        attachListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        mScrollView = (NestedScrollView)rootView.findViewById(R.id.scrollView);
        //登录及登出
        mLoginView = rootView.findViewById(R.id.login_view);
        mLoginButton = rootView.findViewById(R.id.login_btn);
        //个人信息
        mCoverButton = rootView.findViewById(R.id.cover_btn);
        mUserIcon = (ImageView)rootView.findViewById(R.id.img_user_icon);
        mTextNickname = (TextView)rootView.findViewById(R.id.txt_nickname);
        mTextUsername = (TextView)rootView.findViewById(R.id.txt_username);
        mGenderImage = (ImageView)rootView.findViewById(R.id.img_gender) ;
        //地址及订单
        mAddressButton = rootView.findViewById(R.id.address_btn);
        mOrderButton = rootView.findViewById(R.id.order_btn);
        mGroupBuyButton = rootView.findViewById(R.id.groupbuy_btn);
        mCouponButton = rootView.findViewById(R.id.coupon_btn);
        //申请
        mApplyLayout = rootView.findViewById(R.id.apply_layout);
        mApplyButton = rootView.findViewById(R.id.apply_btn);
        //关于，客服，设置，扫描
        mAboutButton = rootView.findViewById(R.id.about_btn);
        mServiceButton = rootView.findViewById(R.id.service_btn);
        mSettingsButton = rootView.findViewById(R.id.settings_btn);
        mScanButton = rootView.findViewById(R.id.scan_btn);
    }

    private void attachListeners() {
        mLoginButton.setOnClickListener(this);
        mCoverButton.setOnClickListener(this);
        mAddressButton.setOnClickListener(this);
        mOrderButton.setOnClickListener(this);
        mGroupBuyButton.setOnClickListener(this);
        mCouponButton.setOnClickListener(this);
        mApplyButton.setOnClickListener(this);
        mAboutButton.setOnClickListener(this);
        mSettingsButton.setOnClickListener(this);
        mScanButton.setOnClickListener(this);
        mServiceButton.setOnClickListener(this);
    }

    public void onResume() {
        super.onResume();
        // reload first gives an immediate view from locally stored data, and getData may later
        // overwrite it with the server copy; this runs on every resume, so returning from login or
        // edit screens refreshes the profile.
        reload();
        getData();
    }

    private void reload() {
        // When logged out, only the login panel is shown, and the profile views keep whatever they
        // last displayed.
        if (!AppState.IsLoggedIn) {
            mLoginView.setVisibility(View.VISIBLE);
        } else {
            mLoginView.setVisibility(View.GONE);
            // The user is looked up by AppState.Username; if nothing is stored, fillView is
            // skipped because it dereferences mUser.
            mUser = DataStore.from(getActivity()).GetUser(AppState.Username);
            if (mUser != null) {
                fillView();
            }
        }
    }

    private void getData() {
        // A request is made only with a token and with either no cached user or a cached user
        // without a shop; a logged-in user who has no shop therefore triggers a fetch on every
        // resume.
        if (AppState.Token != null && (AppState.User == null || AppState.User.shop == null)) {
            AlmezoVolleyClient.with(this).getUserFull(new AlmezoApiHandler<User>() {
                public void onSuccess(int statusCode, User response) {
                    // The response is stored locally and in AppState before the views are filled,
                    // so the next reload and the next getData check both see it.
                    DataStore.from(getActivity()).StoreUser(response);
                    AppState.User = response;
                    mUser = response;
                    fillView();
                }

                // Failures are ignored, which leaves the views showing whatever reload filled in.
                public void onFailure(int statusCode, String response) {
                }
            });
        }
    }

    private void fillView() {
        String assetUrl = null;
        if (mUser.asset != null)
            assetUrl = mUser.asset.remoteUrl;
        // A remote avatar URL is loaded with Glide; a missing asset or URL falls back to the
        // bundled default image.
        if (assetUrl != null) {
            Glide.with(getActivity())
                    .load(assetUrl)
                    .into(mUserIcon);
        } else {
            mUserIcon.setImageResource(R.drawable.qm_default_female);
        }
        // Null nickname or username leaves the TextView's previous text in place rather than
        // clearing it.
        if (mUser.nickname != null)
            mTextNickname.setText(mUser.nickname);
        if (mUser.username != null)
            mTextUsername.setText(mUser.username);
        // Only the exact, case-sensitive string "Male" selects the boy icon; null or any other
        // value shows the girl icon.
        if (mUser.gender != null && mUser.gender.equals("Male"))
            mGenderImage.setImageResource(R.drawable.qm_personal_sex_boy);
        else
            mGenderImage.setImageResource(R.drawable.qm_personal_sex_girl);
        // The apply section is hidden once the user owns a shop and is shown otherwise.
        if (mUser.shop != null)
            mApplyLayout.setVisibility(View.GONE);
        else
            mApplyLayout.setVisibility(View.VISIBLE);
    }

    public void onClick(View v) {
        // Each branch compares the clicked view's id with one button and builds an Intent carrying
        // the matching action for startIntent.
        if (v.getId() == R.id.login_btn) {
            Intent intent = new Intent(ACTION_LOGIN);
            startIntent(intent);
        }
        if (v.getId() == R.id.service_btn) {
            Intent intent = new Intent(ACTION_SERVICE);
            // The service Intent carries a fixed "ShopID" extra.
            intent.putExtra("ShopID", "452wk21e");
            startIntent(intent);
        }
        if (v.getId() == R.id.cover_btn) {
            Intent intent = new Intent(ACTION_EDIT);
            startIntent(intent);
        }
        if (v.getId() == R.id.address_btn) {
            Intent intent = new Intent(ACTION_ADDRESS);
            startIntent(intent);
        }
        if (v.getId() == R.id.order_btn) {
            Intent intent = new Intent(ACTION_ORDER);
            startIntent(intent);
        }
        if (v.getId() == R.id.groupbuy_btn) {
            Intent intent = new Intent(ACTION_MY_GROUP_BUY);
            startIntent(intent);
        }
        if (v.getId() == R.id.coupon_btn) {
            Intent intent = new Intent(ACTION_COUPON);
            startIntent(intent);
        }
        if (v.getId() == R.id.apply_btn) {
            Intent intent = new Intent(ACTION_APPLY);
            startIntent(intent);
        }
        if (v.getId() == R.id.about_btn) {
            Intent intent = new Intent(ACTION_ABOUT);
            startIntent(intent);
        }
        if (v.getId() == R.id.settings_btn) {
            Intent intent = new Intent(ACTION_SETTINGS);
            startIntent(intent);
        }
        if (v.getId() == R.id.scan_btn) {
            Intent intent = new Intent(ACTION_SCAN);
            startIntent(intent);
        }
    }
}
