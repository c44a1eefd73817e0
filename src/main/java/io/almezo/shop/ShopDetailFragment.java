/*
 * Shows one shop's detail page as a RecyclerView fed by a single ShopDetailAdapter, plus a bottom
 * bar of call, chat and favourite buttons. onCreate reads the shop ID, shows any cached Shop from
 * DataStore, and hands the adapter the same three product lists the fragment later fills. Each
 * onResume fires independent Volley requests for the shop, its privileges, paged products, time
 * and recommended products, and several counts; each callback writes into those shared lists or
 * fields and redraws the adapter. Adapter clicks go through ShopDetailItemClickListener, which
 * maps row positions back to list indices, while bottom-bar clicks go to onClick. When a shop has
 * more than one discount, a Timer advances a shared index that a Handler pushes into the adapter,
 * and hiding or destroying the fragment cancels it.
 */
package io.almezo.shop;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;
import io.almezo.models.Basket;
import io.almezo.models.OrderList;
import io.almezo.models.PostList;
import io.almezo.models.Product;
import io.almezo.models.ProductList;
import io.almezo.models.Result;
import io.almezo.models.ReviewList;
import io.almezo.models.Shop;
import io.almezo.models.ShopDetailPrivilege;
import io.almezo.models.ShopPreference;
import io.almezo.shop.detail.ShopDetailAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Create instances through newInstance, because onCreate reads the ShopID and InChat arguments
 * unconditionally and would throw on a fragment with no arguments bundle.
 */
public class ShopDetailFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "ShopDetailFragment";

    /**
     * The two keys written here are the ones onCreate reads back. With inChat true, the chat
     * button pops back instead of opening a new chat, and product intents carry an InChat extra.
     */
    public static ShopDetailFragment newInstance(String shopID, boolean inChat) {
        ShopDetailFragment fragment = new ShopDetailFragment();
        Bundle args = new Bundle();
        args.putString("ShopID", shopID);
        args.putBoolean("InChat", inChat);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean shouldShowToolbarBottom() {
        return true;
    }

    @Override
    public String getTitle() {
        // Falls back to a fixed title while mShop is null, that is, until DataStore has a cached
        // shop or getShopData succeeds.
        return mShop == null ? "店铺详情" : mShop.name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mShopID = getArguments().getString("ShopID");
        mIsInChat = getArguments().getBoolean("InChat");
        // Null when DataStore holds no record for this ID. It is replaced when getShopData
        // succeeds.
        mShop = DataStore.from(getActivity()).GetShop(mShopID);

        mProductList = new ArrayList<>();
        mTimeProductList = new ArrayList<>();
        mRecommendProductList = new ArrayList<>();
        // The adapter receives these exact list objects, so the fields must only ever be cleared
        // and refilled, never reassigned. Every later change is made in place and followed by
        // notifyDataSetChanged.
        mAdapter = new ShopDetailAdapter(getActivity(), mShop, mProductList, mTimeProductList, mRecommendProductList);
        mAdapter.setItemClickListener(new ShopDetailItemClickListener());

        // Kept in a field so the permission callback can read the device ID once access is
        // granted.
        TelephonyMgr = (TelephonyManager) getActivity().getSystemService(getContext().TELEPHONY_SERVICE);
        // request_read
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so IMEI stays null until onRequestPermissionsResult
            // sees a grant. Until then, the coupon request in onClick passes a null IMEI.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, CODE_REQUEST_READ);
        } else {
            IMEI = TelephonyMgr.getDeviceId();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_REQUEST_READ:
                // Only the first entry is checked, matching the single permission requested under
                // CODE_REQUEST_READ. Empty arrays, as delivered for an interrupted request, fall
                // through to the toast just like a denial.
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.READ_PHONE_STATE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    IMEI = TelephonyMgr.getDeviceId();
                } else {
                    // The result can arrive after the fragment has left its activity, so the toast
                    // is skipped when there is none.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "不授予权限会使一些功能不能正常使用", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_detail, container, false);

        bindViews(rootView);
        attachListeners();

        // Runs on every view creation, but the preference flag cleared inside showVipGuideDialog
        // limits the dialog to one appearance.
        showVipGuideDialog();

        return rootView;
    }

    /**
     * Builds the Timer and the task only when they are null, so repeated privilege responses do
     * not stack tasks. Because total is captured in the first task, a later call with a different
     * discount count keeps the old wrap-around until onHiddenChanged nulls both fields. The Timer
     * is a daemon, and its first tick comes after 3 seconds, then every 5 seconds.
     */
    private void initTimer(final int total) {
        if (mTimer == null)
            mTimer = new Timer(true);

        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread and wraps at total. For example, with
                    // total 3, successive ticks produce 1, 2, 0, 1 and so on.
                    index = index + 1;

                    if (index >= total)
                        index = 0;

                    // An empty message serves only as a wake-up. The handler reads the current
                    // value from the shared index field, not from the message.
                    Message msg = new Message();
                    myHandler.sendMessage(msg);//执行Handler的handleMessage()方法（发送一个消息）.
                }
            };
            mTimer.schedule(mTask, 3000, 5000);//开始执行timer.
        }
    }

    /**
     * Index of the discount the adapter should show. It stays 0 until the first timer tick.
     */
    private int index = 0;

    /**
     * The no-argument Handler binds to the looper of the thread constructing the fragment, so
     * SetIndex and notifyDataSetChanged run there rather than on the Timer thread.
     */
    private Handler myHandler = new Handler() {       //handle
        public void handleMessage(Message msg) {   //处理消息
            super.handleMessage(msg);
            Log.i("timer:", "" + index);

            mAdapter.SetIndex(index);
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Ends with setupViews, which attaches the adapter built in onCreate, so onCreate must have
     * run before this.
     */
    private void bindViews(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.shop_detail_rv);
        mCallButton = rootView.findViewById(R.id.call_btn);
        mChatButton = rootView.findViewById(R.id.chat_btn);
        mReviewButton = rootView.findViewById(R.id.review_btn);
        mReviewDoneButton = rootView.findViewById(R.id.review_done_btn);
        mUnfavButton = rootView.findViewById(R.id.unfav_btn);
        mFavButton = rootView.findViewById(R.id.fav_btn);
        setupViews();
    }

    private void setupViews() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void attachListeners() {
        mCallButton.setOnClickListener(this);
        mChatButton.setOnClickListener(this);
        mFavButton.setOnClickListener(this);
        mUnfavButton.setOnClickListener(this);
        mReviewButton.setOnClickListener(this);

        // Implements endless loading: when the last visible row is within the final two rows, the
        // next product page is requested. For example, with 20 rows, reaching row 18 triggers a
        // load, since 18 >= 20 - 2. The two flags stop duplicate calls while a page is in flight
        // and once the server total has been reached.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
                    getProductData(false);
                }
                super.onScrolled(recyclerView, dx, dy);
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads everything on every resume, so returning from another screen refreshes favourite
        // state, counts and lists.
        getData();
    }

    /**
     * The five requests are independent and unordered. Each callback updates only its own part and
     * redraws, so they may complete in any order.
     */
    public void getData() {
        getShopData();
        getShopPrivilege();
        getProductData(true);
        getSaleOrTimeProducts();
        getCount();
    }

    /**
     * The flag defaults to true, so a logged-in user sees the guide the first time, and commit
     * writes false synchronously before returning. Logged-out visits leave the flag untouched, so
     * the guide still appears after the user logs in.
     */
    public void showVipGuideDialog() {
        if (AppState.IsLoggedIn) {
            SharedPreferences sp = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            boolean IsShould = sp.getBoolean("ShouldVipGuide", true);
            if (IsShould) {
                new VipGuideDialog(getActivity(),ShopDetailFragment.this).show();
                editor.putBoolean("ShouldVipGuide",false);
                editor.commit();
            }
        }
    }

    /**
     * On success, stores the fresh shop and swaps it into both the fragment and the adapter. It
     * then toggles each button pair so exactly one of favourite/unfavourite and one of call/chat
     * is visible: an Unclaimed shop gets the call button. On failure, the cached shop and the
     * current button states are kept.
     */
    private void getShopData() {
        AlmezoVolleyClient.with(this).getShop(mShopID, new AlmezoApiHandler<Shop>() {
            @Override
            public void onSuccess(int statusCode, Shop response) {
                DataStore.from(getContext()).StoreShop(response);
                mShop = response;
                Log.i("notify shop", mShop.toString());
                isFavorite = response.isFav;
                if (isFavorite) {
                    mFavButton.setVisibility(View.GONE);
                    mUnfavButton.setVisibility(View.VISIBLE);
                } else {
                    mFavButton.setVisibility(View.VISIBLE);
                    mUnfavButton.setVisibility(View.GONE);
                }

                if (mShop.status != null && mShop.status.equals("Unclaimed")) {
                    mCallButton.setVisibility(View.VISIBLE);
                    mChatButton.setVisibility(View.GONE);
                } else {
                    mCallButton.setVisibility(View.GONE);
                    mChatButton.setVisibility(View.VISIBLE);
                }
                // The adapter keeps its own Shop reference, separate from mShop, so both have to
                // be updated for the new data to be drawn.
                mAdapter.mShop = response;
                Log.i("notify shop2", mAdapter.mShop.toString());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {
            }
        });
    }

    /**
     * Does nothing without a shop ID. Three of the five callbacks pass all three cached totals to
     * SetCount, so whichever arrives first shows zeros for the others. For example, a post total
     * of 4 arriving first gives SetCount(0, 4, 0) until the product and review totals follow.
     */
    private void getCount() {
        if (mShopID != null) {
            AlmezoVolleyClient.with(this).getShopBrowseCount(mShopID, new AlmezoApiHandler<Shop>() {
                @Override
                public void onSuccess(int statusCode, Shop response) {
                    DataStore.from(getContext()).StoreShop(response);
                    // Only the browse count is copied into the adapter's shop, once it has one
                    // (a shop not stored before comes with getShopData, which may answer later).
                    if (mAdapter.mShop != null) mAdapter.mShop.browseCount = response.browseCount;
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    // Only this count request reports a network failure; the other four ignore
                    // errors and keep earlier values.
                    showNetworkToast();
                }
            });

            AlmezoVolleyClient.with(this).getPostCount(mShopID, new AlmezoApiHandler<PostList>() {
                @Override
                public void onSuccess(int statusCode, PostList response) {
                    mPostCount = response.total;
                    mAdapter.SetCount(mProductCount, mPostCount, mReviewCount);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });

            // Requests the first product page only to read its total; the returned items are
            // discarded here and loaded separately by getProductData.
            AlmezoVolleyClient.with(this).getShopProducts(mShopID, true, 0, new AlmezoApiHandler<ProductList>() {
                @Override
                public void onSuccess(int statusCode, ProductList response) {
                    mProductCount = response.total;
                    mAdapter.SetCount(mProductCount, mPostCount, mReviewCount);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });
            AlmezoVolleyClient.with(this).getShopReviews(mShopID, null, 0, new AlmezoApiHandler<ReviewList>() {
                @Override
                public void onSuccess(int statusCode, ReviewList response) {
                    mReviewCount = response.total;
                    mAdapter.SetCount(mProductCount, mPostCount, mReviewCount);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });
            AlmezoVolleyClient.with(this).getShopOrderList(mShopID, "0", 0, new AlmezoApiHandler<OrderList>() {

                @Override
                public void onSuccess(int statusCode, OrderList response) {
                    // Written onto mShop, so it reaches the adapter only while mShop and
                    // mAdapter.mShop refer to the same object, as they do after getShopData has
                    // succeeded.
                    if (mShop != null) mShop.OrderCount = response.total;
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });
        }
    }

    /**
     * With force set, paging restarts from index 0 and the list is cleared on success; otherwise
     * loading continues from the current list size. Any call made while a page is already in
     * flight is dropped, including a forced one.
     */
    private void getProductData(final boolean force) {
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;

            if (force)
                mNoMoreItems = false;

            int startIndex = force ? 0 : mProductList.size();
            AlmezoVolleyClient.with(this).getShopProducts(mShopID, true, startIndex, new AlmezoApiHandler<ProductList>() {
                @Override
                public void onSuccess(int statusCode, ProductList response) {
                    // The list is cleared when the response arrives, not when the request is sent,
                    // so the old items stay on screen until the new first page replaces them.
                    if (force) {
                        mProductList.clear();
                    }

                    mIsLoadingMore = false;
                    mNoMoreItems = false;

                    // Uses the size before appending plus this page's count. For example, with 20
                    // held and a total of 45, a page of 20 gives 40 and paging continues; the next
                    // page of 5 gives 45, which stops it.
                    if (mProductList.size() + response.count >= response.total)
                        mNoMoreItems = true;

                    // An empty page leaves the list and adapter untouched, though the forced clear
                    // above has already happened.
                    if (response.items.size() > 0) {
                        mProductList.addAll(response.items);
                        mAdapter.serializeType();
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    // Only the in-flight flag is reset, so the next scroll retries from the same
                    // start index.
                    mIsLoadingMore = false;
                }
            });
        }
    }

    /**
     * Dereferences mShop, so it relies on a shop being cached or already loaded.
     */
    private void PhoneClicked() {
        Intent intent = new Intent("io.almezo.shop.phone");
        intent.putExtra("Number", mShop.telephone);
        startIntent(intent);
    }

    private void MapClicked() {
        Intent intent = new Intent("io.almezo.shop.map");
        intent.putExtra("ShopID", mShopID);
        startIntent(intent);
    }

    /**
     * When the page was opened from a chat, popping back returns to that chat instead of stacking
     * a second chat screen on top of it.
     */
    private void ChatClicked() {
        if (mIsInChat) {
            TransitionHelper.with(this).pop();
        } else {
            Intent intent = new Intent("io.almezo.shop.chat");
            intent.putExtra("ShopID", mShopID);
            intent.putExtra("Back", "DOUBLEBACK");
            startIntent(intent);
        }
    }

    /**
     * Each check below is a separate if, so every click is compared against every view ID in turn.
     * Position is reused as scratch space by the product branches.
     */
    private class ShopDetailItemClickListener implements ItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            // NO_POSITION is reported when the clicked row is no longer bound to an adapter
            // position. Returning early keeps the index arithmetic below from running on -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // For an Unclaimed shop, the in-list chat button dials the phone when the number is
            // not blank, and otherwise falls back to the map.
            if (view.getId() == R.id.chat_btn) {
                if ("Unclaimed".equals(mShop.status)) {
                    if (mShop.telephone != null && !mShop.telephone.trim().equals(""))
                        PhoneClicked();
                    else
                        MapClicked();
                } else
                    ChatClicked();

            }
            if (view.getId() == R.id.rl_location)
                MapClicked();
            if (view.getId() == R.id.rl_phonenum)
                PhoneClicked();

            if (view.getId() == R.id.my_bill_layout) {
                Intent intent = new Intent("io.almezo.shop.expense");
                intent.putExtra("ShopID", mShopID);
                intent.putExtra("UserName", AppState.Username);
                startIntent(intent);
            }

            // A logged-out user gets the login dialog and nothing else. Otherwise, the favourite
            // request is sent and the face-pay screen starts at once, without waiting for that
            // request.
            if (view.getId() == R.id.action_face_pay) {
                if (!AppState.IsLoggedIn) {
                    mListener.onFragmentInteraction("LoginDialog", null);
                    return;
                }
                // 调一下 自动关注
                AlmezoVolleyClient.with(getActivity()).favShop(mShopID, new AlmezoApiHandler<ShopPreference>() {
                    @Override
                    public void onSuccess(int statusCode, ShopPreference response) {
                        DataStore.from(getActivity()).StoreShopPreference(response);
                        mFavButton.setVisibility(View.GONE);
                        mUnfavButton.setVisibility(View.VISIBLE);
                        getShopData();
                        getShopPrivilege();
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {

                    }
                });

                Intent intent = new Intent("io.almezo.shop.facepay");
                intent.putExtra("ShopID", mShopID);
                startIntent(intent);
            }

            if (view.getId() == R.id.posts_btn) {
                Intent intent = new Intent("io.almezo.shop.posts");
                intent.putExtra("ShopID", mShopID);
                startIntent(intent);
            }

            // A shop with a non-empty alipayAccount opens the order screen instead of the plain
            // product list.
            if (view.getId() == R.id.products_btn || view.getId() == R.id.more_btn) {
                Intent intent = new Intent("io.almezo.shop.products");
                if (!TextUtils.isEmpty(mShop.alipayAccount))
                    intent = new Intent("io.almezo.shop.order");
                intent.putExtra("ShopID", mShopID);
                startIntent(intent);
            }

            if (view.getId() == R.id.reviews_btn) {
                Intent intent = new Intent("io.almezo.shop.reviews");
                intent.putExtra("ShopID", mShopID);
                startIntent(intent);
            }


            if (view.getId() == R.id.fans_btn) {
                Intent intent = new Intent("io.almezo.shop.fans");
                intent.putExtra("ShopID", mShopID);
                startIntent(intent);
            }

            if (view.getId() == R.id.shop_logo) {
                if(mShop.logoAsset!=null){
                    Intent intent = new Intent();
                    intent.putExtra("RemoteUrl", mShop.logoAsset.remoteUrl);
                    mListener.onFragmentInteraction("ShowPhotoBig", intent);
                }

            }
            // Treats the first three adapter rows as fixed rows ahead of the time products, so
            // position 3 maps to mTimeProductList index 0.
            if (view.getId() == R.id.product_item) {
                Product product = mTimeProductList.get(position - 3);
                Intent intent = new Intent("io.almezo.shop.groupbuy.product.detail");
                intent.putExtra("ProductID", product.apiID);
                if (mIsInChat)
                    intent.putExtra("InChat", "Chat");
                startIntent(intent);
            }
            // Rows are subtracted in this order: three fixed rows; one row plus one per time
            // product when any exist; and one row plus ceil(n/3) rows of three when
            // recommendations exist. The rest is multiplied by three. For example, with 2 time and
            // 4 recommended products, position 13 becomes 10, then 7, then 5, then 4 (since 4 % 3
            // > 0), giving mProductList index 12.
            if (view.getId() == R.id.product1_layout) {
                Log.i(TAG, "Product1 @ " + position);
                position = position - 3;
                if (mTimeProductList.size() > 0) {
                    position = position - 1;
                    position = position - mTimeProductList.size();
                }
                if (mRecommendProductList.size() > 0) {
                    position = position - 1;
                    position = position - (mRecommendProductList.size() / 3);

                    if (mRecommendProductList.size() % 3 > 0)
                        position = position - 1;
                }
                position = position * 3 + 0;
                Product product = mProductList.get(position);
                onProductClicked(product);
            }
            // Same row arithmetic as product1_layout, taking the middle item of the row. In the
            // same example, position 13 gives mProductList index 13.
            if (view.getId() == R.id.product2_layout) {
                Log.i(TAG, "Product2 @ " + position);
                position = position - 3;
                if (mTimeProductList.size() > 0) {
                    position = position - 1;
                    position = position - mTimeProductList.size();
                }
                if (mRecommendProductList.size() > 0) {
                    position = position - 1;
                    position = position - (mRecommendProductList.size() / 3);
                    if (mRecommendProductList.size() % 3 > 0)
                        position = position - 1;
                }
                position = position * 3 + 1;
                Product product = mProductList.get(position);
                onProductClicked(product);
            }
            // Same row arithmetic, taking the third item of the row. In the same example, position
            // 13 gives mProductList index 14.
            if (view.getId() == R.id.product3_layout) {
                Log.i(TAG, "Product3 @ " + position);
                position = position - 3;
                if (mTimeProductList.size() > 0) {
                    position = position - 1;
                    position = position - mTimeProductList.size();
                }
                if (mRecommendProductList.size() > 0) {
                    position = position - 1;
                    position = position - (mRecommendProductList.size() / 3);

                    if (mRecommendProductList.size() % 3 > 0)
                        position = position - 1;
                }
                position = position * 3 + 2;
                Product product = mProductList.get(position);
                onProductClicked(product);
            }
            // Only the three fixed rows and the time section are subtracted before multiplying by
            // three. For example, with no time products, position 4 becomes 1, giving
            // mRecommendProductList index 3.
            if (view.getId() == R.id.recommend_product1_layout) {
                Log.i(TAG, "recommendProduct1 @ " + position);
                position = position - 3;
                if (mTimeProductList.size() > 0) {
                    position = position - 1;
                    position = position - mTimeProductList.size();
                }
                position = position * 3 + 0;
                Product product = mRecommendProductList.get(position);
                onProductClicked(product);
            }
            if (view.getId() == R.id.recommend_product2_layout) {
                Log.i(TAG, "recommendProduct2 @ " + position);
                position = position - 3;
                if (mTimeProductList.size() > 0) {
                    position = position - 1;
                    position = position - mTimeProductList.size();
                }
                position = position * 3 + 1;
                Product product = mRecommendProductList.get(position);
                onProductClicked(product);
            }
            if (view.getId() == R.id.recommend_product3_layout) {
                Log.i(TAG, "recommendProduct3 @ " + position);
                position = position - 3;
                if (mTimeProductList.size() > 0) {
                    position = position - 1;
                    position = position - mTimeProductList.size();
                }
                position = position * 3 + 2;
                Product product = mRecommendProductList.get(position);
                onProductClicked(product);
            }
        }
    }

    /**
     * Handles the bottom-bar buttons, which are wired in attachListeners.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.call_btn)
            PhoneClicked();

        if (v.getId() == R.id.chat_btn)
            ChatClicked();

        // Confirming asks for a coupon with the shop ID and IMEI. A positive result shows a
        // ResultDialog, and any successful coupon response then favourites the shop. A failed
        // coupon request does nothing, so the hint dialog stays open.
        if (v.getId() == R.id.fav_btn) {
            if (AppState.IsLoggedIn) {
                final AppCompatDialog dialog = new AppCompatDialog(getContext());
                dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_vip_hint);
                dialog.setCancelable(true);
                final View cancle = dialog.findViewById(R.id.btn_cancel);
                final View bind = dialog.findViewById(R.id.btn_confirm);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both buttons share one listener, which tells them apart by comparing
                        // view IDs.
                        if (view.getId() == cancle.getId()) {
                            dialog.dismiss();
                        }
                        if (view.getId() == bind.getId()) {
                            AlmezoVolleyClient.with(getContext()).getCouponByDetail(mShopID, IMEI, new AlmezoApiHandler<Result>() {
                                @Override
                                public void onSuccess(int statusCode, Result response) {
                                    if (response.result > 0) {

                                        ResultDialog dialog = new ResultDialog(getContext(), true);
                                        dialog.show();
                                    }
                                    AlmezoVolleyClient.with(getActivity()).favShop(mShopID, new AlmezoApiHandler<ShopPreference>() {
                                        @Override
                                        public void onSuccess(int statusCode, ShopPreference response) {
                                            // This refers to the VIP hint dialog from the
                                            // enclosing onClick; the ResultDialog local with the
                                            // same name is scoped to the if block above.
                                            // Favouriting therefore closes the hint dialog and
                                            // then reloads the shop and its privileges.
                                            dialog.dismiss();
                                            DataStore.from(getActivity()).StoreShopPreference(response);
                                            mFavButton.setVisibility(View.GONE);
                                            mUnfavButton.setVisibility(View.VISIBLE);
                                            getShopData();
                                            getShopPrivilege();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String response) {
                                            if (getContext() != null) {
                                                Toast.makeText(getContext(), "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(int statusCode, String response) {

                                }
                            });

                        }
                    }
                };
                cancle.setOnClickListener(clickListener);
                bind.setOnClickListener(clickListener);
                dialog.show();
            } else {
                mListener.onFragmentInteraction("LoginDialog", null);
            }
        }

        // The unfavourite button does not remove the favourite. Logged in, it only shows a toast;
        // logged out, it opens the login dialog.
        if (v.getId() == R.id.unfav_btn) {
            if (AppState.IsLoggedIn) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "您已经是会员了", Toast.LENGTH_SHORT).show();
                }
            } else {
                mListener.onFragmentInteraction("LoginDialog", null);
            }
        }

        if (v.getId() == R.id.review_btn) {
            Toast.makeText(getContext(), "即将开通分享功能，请耐心等待", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The InChat extra marks the product screen as reached from a chat, mirroring the time-product
     * branch.
     */
    private void onProductClicked(Product product) {
        Intent intent = new Intent("io.almezo.shop.product.detail");
        intent.putExtra("ProductID", product.apiID);
        if (mIsInChat)
            intent.putExtra("InChat", "Chat");
        startIntent(intent);
    }

    public void getShopPrivilege() {
        AlmezoVolleyClient.with(this).getShopDetailPrivileges(mShopID, new AlmezoApiHandler<ShopDetailPrivilege>() {
            @Override
            public void onSuccess(int statusCode, ShopDetailPrivilege response) {
                // setPrivilege may start the discount timer, and it runs before the adapter
                // redraws.
                setPrivilege(response);
                // serializeType is called before each redraw that follows a change to the product
                // lists or the privileges.
                mAdapter.serializeType();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });

    }

    /**
     * The rotation timer starts only for two or more discounts. With zero or one, index keeps its
     * current value and nothing rotates.
     */
    private void setPrivilege(ShopDetailPrivilege sdp) {
        mAdapter.SetPrivilege(sdp);
        if (sdp.shopDiscounts != null && sdp.shopDiscounts.size() > 1) {
            initTimer(sdp.shopDiscounts.size());
        }
    }

    public void getSaleOrTimeProducts() {
        AlmezoVolleyClient.with(this).getShopTimeProducts(mShopID, new AlmezoApiHandler<ProductList>() {
            @Override
            public void onSuccess(int statusCode, ProductList response) {
                // Only this handler checks for a null response. On success, the time list is
                // replaced in place, not appended to.
                if (response != null) {
                    mTimeProductList.clear();
                    mTimeProductList.addAll(response.items);

                    mAdapter.serializeType();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
        AlmezoVolleyClient.with(this).getShopRecommendProducts(mShopID, new AlmezoApiHandler<ProductList>() {
            @Override
            public void onSuccess(int statusCode, ProductList response) {
                // Replaces the recommended list in place, which shifts the row arithmetic in
                // ShopDetailItemClickListener for every product row after it.
                mRecommendProductList.clear();
                mRecommendProductList.addAll(response.items);
                mAdapter.serializeType();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
    }

    @Override
    public void onDestroy() {
        Log.i("onDestroy","cancel");
        // Cancelling stops future ticks, but a message already posted can still reach myHandler
        // afterwards.
        if (mTimer != null)
            mTimer.cancel();
        // Resets the static Basket state whenever this screen is destroyed.
        Basket.Reset();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A cancelled Timer cannot be scheduled again, so both fields are nulled to let initTimer
        // build fresh ones. Showing the page again restarts rotation only when a later privilege
        // response calls initTimer.
        if (hidden) {
            if (mTimer != null)
                mTimer.cancel();
            mTimer = null;
            mTask = null;
        }

        super.onHiddenChanged(hidden);
    }

    private String mShopID;
    private Shop mShop;
    private RecyclerView mRecyclerView;
    private ShopDetailAdapter mAdapter;
    /**
     * Product pages in server order; its size is the start index for the next page.
     */
    private ArrayList<Product> mProductList;
    /**
     * Time products, shown in rows directly after the three fixed rows.
     */
    private ArrayList<Product> mTimeProductList;
    /**
     * Recommended products, laid out three per row, which is why the click arithmetic uses n / 3
     * and n % 3.
     */
    private ArrayList<Product> mRecommendProductList;
    private View mCallButton;
    private View mChatButton;
    private View mReviewButton;
    private View mReviewDoneButton;
    private View mFavButton;
    private View mUnfavButton;
    LinearLayoutManager mLayoutManager;
    /**
     * True while a product page request is in flight. It is cleared on both success and failure.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set once the loaded count reaches the server total, and reset on every forced reload.
     */
    private boolean mNoMoreItems = false;
    /**
     * These three totals start at 0 and are only overwritten by the count callbacks in getCount.
     */
    private int mProductCount;
    private int mPostCount;
    private int mReviewCount;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Mirrors the last loaded shop's isFav value, which also decides the favourite button state.
     */
    private boolean isFavorite;
    private TelephonyManager TelephonyMgr;
    /**
     * The device ID, or null until the phone-state permission is granted.
     */
    private String IMEI;
    private boolean mIsInChat;
    /**
     * Request code tying the phone-state permission request in onCreate to its branch in
     * onRequestPermissionsResult.
     */
    public static final int CODE_REQUEST_READ = 101;
}
