/*
 * Shows a shop's account screen: earnings totals, the linked payout account, and a paged list of
 * money flows, with dialogs to withdraw funds and to bind an account. Each onResume runs getData,
 * which reads the stored user to get mShopID. It then fires independent requests for the
 * withdrawal text, the shop record, the money summary and the first flows page, and each callback
 * fills its own views or fields. The flows list is shared by reference with the adapter: DoRefesh
 * replaces its contents, and a scroll near the end appends pages through LoadMoreFromApi.
 * mReloadCount lets LoadMoreFromApi drop pages that arrive after a newer refresh. Successful
 * withdrawals and account bindings rerun the loading so the totals and list reflect the change.
 */
package io.almezo.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.common.KeyboardUtil;
import io.almezo.data.DataStore;
import io.almezo.data.ShopMoney;
import io.almezo.manage.adapter.FlowsListAdapter;
import io.almezo.models.Flows;
import io.almezo.models.FlowsList;
import io.almezo.models.Order;
import io.almezo.models.Privilege;
import io.almezo.models.Result;
import io.almezo.models.Shop;
import io.almezo.models.User;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Acts as the click listener for its own buttons and as the row-click listener for the flows
 * adapter, dispatching on view id in onClick and onItemClick.
 */
public class MyAccountFragment extends BaseFragment implements View.OnClickListener,ItemClickListener {

    /**
     * Used as the log tag for the scroll position messages.
     */
    public final static String TAG = "MyAccountFragment";

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FlowsListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private TextView accountTv;
    private TextView bindAccountBtn;
    private TextView accountBalanceTv;
    private TextView dayRecordsTv;
    private TextView monthRecordsTv;

    /**
     * Filled by the getWithdraw response and read when the withdrawal dialog opens; it stays null
     * until that response arrives.
     */
    private String withdrawStr;

    private TextView revenueTotalTv;
    private TextView dayTotalTv;
    private TextView monthTotalTv;

    private View DayCountBtn;
    private View MonthCountBtn;
    private View ActionFlows;
    private View ActionQrCode;
    private View BindLayout;
    private View FlowsQueryLayout;

    /**
     * Taken from the stored user in getData; every request and intent extra here uses it, so it is
     * null until the first onResume.
     */
    private String mShopID;
    private User mUser;
    private Shop mShop;
    /**
     * Last remaining balance from the money summary, used as the upper limit in the withdrawal
     * dialog; it is 0.0 until that response arrives, so any positive amount is rejected before
     * then.
     */
    private double mBalance;

    /**
     * The same list instance is handed to the adapter, so every change to it must be followed by a
     * notify call on mAdapter.
     */
    private ArrayList<Flows> mList;
    /**
     * Set by the scroll listener before a page request and cleared in both callbacks, so the many
     * onScrolled events of one gesture start only one request.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set when a refresh returns fewer than 10 rows or a later page returns none; only DoRefesh
     * clears it.
     */
    private boolean mNoMoreItems = false;
    /**
     * Generation counter raised on each refresh; LoadMoreFromApi compares it against a captured
     * copy to spot responses from before the refresh.
     */
    private int mReloadCount = 0;

    @Override
    public String getTitle() {
        // Title string reported to the host screen for this fragment.
        return "流水查询";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView because InitView builds the adapter over it,
        // and it then survives view recreation.
        mList = new ArrayList<>();
    }

    public static MyAccountFragment newInstance() {

        // The arguments bundle is empty; the fragment gets its shop from the stored user, not from
        // arguments.
        MyAccountFragment fragment = new MyAccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_my_account, container, false);
        // Order matters: InitView uses mRecyclerView found here, and attachListeners uses the
        // mAdapter that InitView creates, so any other order hits null fields.
        bindViews(rootView);
        InitView();
        attachListeners();
        return rootView;
    }

    private void bindViews(View rootView) {

        bindAccountBtn = (TextView) rootView.findViewById(R.id.bind_btn);
        accountTv = (TextView) rootView.findViewById(R.id.account_tv);

        revenueTotalTv = (TextView) rootView.findViewById(R.id.revenue_total);
        dayTotalTv = (TextView) rootView.findViewById(R.id.day_count);
        monthTotalTv = (TextView) rootView.findViewById(R.id.month_count);
        accountBalanceTv = (TextView) rootView.findViewById(R.id.account_balance_tv);

        dayRecordsTv = (TextView) rootView.findViewById(R.id.day_records);
        monthRecordsTv = (TextView) rootView.findViewById(R.id.month_records);

        BindLayout = rootView.findViewById(R.id.bind_layout);
        FlowsQueryLayout = rootView.findViewById(R.id.flows_query_layout);

        ActionFlows = rootView.findViewById(R.id.action_flows);
        ActionQrCode = rootView.findViewById(R.id.action_qrcode);

        DayCountBtn = rootView.findViewById(R.id.day_count_btn);
        MonthCountBtn = rootView.findViewById(R.id.month_count_btn);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.flows_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
    }

    /**
     * Every view routes to this fragment's onClick, which tells them apart by id.
     */
    private void attachListeners() {
        mAdapter.setItemClickListener(this);
        bindAccountBtn.setOnClickListener(this);
        FlowsQueryLayout.setOnClickListener(this);
        ActionFlows.setOnClickListener(this);
        ActionQrCode.setOnClickListener(this);
        DayCountBtn.setOnClickListener(this);
        MonthCountBtn.setOnClickListener(this);

    }

    private void InitView() {

        mRecyclerView.setHasFixedSize(true);

        // Draws a divider between rows of the vertical list.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        mAdapter = new FlowsListAdapter(getContext(), mList);
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With 25 rows, load-more starts once the last visible index reaches 23 (25 - 2);
                // at index 22 nothing happens.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);

                // 检查是否滚动到了列表末尾附近
                if (lastVisibleItem >= totalItemCount - 2 &&
                        !mIsLoadingMore && !mNoMoreItems) {

                    // Raised before the call so later scroll events skip until a callback clears
                    // it.
                    mIsLoadingMore = true;

                    // 加载更多数据
                    LoadMoreFromApi();
                }

                super.onScrolled(recyclerView, dx, dy);
            }

        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the list from its first page.
                DoRefesh();
            }

        });

    }

    private void DoRefesh() {
        // Reset so scrolling can page again after an earlier end-of-list.
        mNoMoreItems = false;
        // Any load-more already in flight now carries an older count and its result will be
        // discarded.
        mReloadCount++;
        // Shows the spinner even when called from getData rather than from the swipe gesture.
        mSwipeRefreshLayout.setRefreshing(true);

        // Requests the first page; the 10 here matches the short-page test below.
        AlmezoVolleyClient.with(this).getShopFlows(mShopID, 0, 0, 10, new AlmezoApiHandler<FlowsList>() {

            @Override
            public void onSuccess(int statusCode, FlowsList response) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Cleared before the size check so an empty response also empties the display.
                mList.clear();
                // An empty first page notifies the adapter so that old rows are removed, then returns.
                if (response.items.size() == 0) {
                    mAdapter.notifyDataSetChanged();
                    return;
                }

                // A short page, for example 7 rows, means there is nothing further, so scrolling
                // will not ask for more.
                if (response.items.size() < 10) {
                    mNoMoreItems = true;
                }

                mList.addAll(response.items);
                // A full notify is used because the whole contents were replaced.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // On failure the old rows stay and only the spinner stops.
                mSwipeRefreshLayout.setRefreshing(false);
                showNetworkToast();
            }

        });
    }

    /**
     * Appends the next page; it passes mList.size() so the request reflects how many rows are
     * already held.
     */
    private void LoadMoreFromApi() {
        // Captured now so the callback can tell whether a refresh happened while the request was
        // out.
        final int reloadCount = mReloadCount;
        AlmezoVolleyClient.with(this).
                getShopFlows(mShopID, 0, mList.size(),0, new AlmezoApiHandler<FlowsList>() {

            @Override
            public void onSuccess(int statusCode, FlowsList response) {
                // Cleared before the stale check so even a discarded response unblocks scrolling.
                mIsLoadingMore = false;
                // A page requested before the latest refresh belongs to the old list.
                if (reloadCount != mReloadCount) {
                    return;
                }
                // Base for insert positions: with 10 rows and 3 new ones, items are inserted at
                // 10, 11 and 12.
                int currentCount = mList.size();

                if (response.items.size() == 0) {
                    // An empty page ends paging until the next refresh.
                    mNoMoreItems = true;
                } else {

                    for (int i = 0; i < response.items.size(); i++) {
                        Flows flows = response.items.get(i);
                        mList.add(flows);
                        // One insert notice per row keeps adapter positions aligned with mList.
                        mAdapter.notifyItemInserted(currentCount + i);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, String response) {
                // Clearing the flag lets the next scroll retry the same page.
                mIsLoadingMore = false;
                showNetworkToast();
            }

        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads all data each time the fragment becomes visible, including after a successful
        // withdrawal.
        getData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any keyboard left open by a dialog when leaving the screen.
        KeyboardUtil.hideKeyboard(getActivity());
    }

    private void getData() {

        // Assumes the stored user for AppState.Username exists and has a shop; otherwise the next
        // line throws.
        mUser = DataStore.from(getActivity()).GetUser(AppState.Username);
        mShopID = mUser.shop.apiId;

        AlmezoVolleyClient.with(this).getWithdraw(new AlmezoApiHandler<Result>() {
            @Override
            public void onSuccess(int statusCode, Result response) {
                // Saved for later display in the withdrawal dialog; a failure leaves the previous
                // text.
                withdrawStr = response.description;
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });


        // 获取商家支付宝账户信息

        AlmezoVolleyClient.with(this).getShop(mShopID, new AlmezoApiHandler<Shop>() {

            @Override
            public void onSuccess(int statusCode, Shop response) {
                // The bind section is hidden only when both alipayAccount and alipayName are
                // non-null; an empty account string still counts as bound here.
                mShop = response;

                // 支付宝账户
                if (!TextUtils.isEmpty(mShop.alipayAccount)) {
                    // The account text is set whenever it is non-empty, even if no name is stored.
                    accountTv.setText(mShop.alipayAccount);
                }

                // 检查是否绑定了支付宝
                if (mShop.alipayAccount != null && mShop.alipayName != null) {

                    // 隐藏绑定帐号
                    BindLayout.setVisibility(View.GONE);

                    // 账户
                    accountTv.setText(mShop.alipayAccount);

                } else {

                    // 显示绑定帐号
                    BindLayout.setVisibility(View.VISIBLE);
                }
            }

            // Failures are ignored, so the views keep whatever the last success showed.
            @Override
            public void onFailure(int statusCode, String response) {

            }

        });

        // 获取费用信息
        AlmezoVolleyClient.with(this).getShopMoney(mShopID, new AlmezoApiHandler<ShopMoney>() {

            @Override
            public void onSuccess(int statusCode, ShopMoney response) {
                // 各项收益
                revenueTotalTv.setText(priceFormat.format(response.total) + "元");
                // The remaining balance is shown here and also kept in mBalance below for the
                // withdrawal check.
                accountBalanceTv.setText(priceFormat.format(response.remain) + "元");

                dayTotalTv.setText(priceFormat.format(response.dayTotal) + "元");
                monthTotalTv.setText(priceFormat.format(response.monthTotal) + "元");

                // Day and month record counts are shown with a leading slash after the matching
                // totals.
                dayRecordsTv.setText("/" + response.dayRecords + "笔");

                monthRecordsTv.setText("/" + response.monthRecores + "笔");

                //余额
                mBalance = response.remain;

            }

            // On failure mBalance keeps its earlier value.
            @Override
            public void onFailure(int statusCode, String response) {
            }

        });

        // 获取流水信息

        DoRefesh();
    }

    @Override
    public void onClick(View v) {
        // Day and month buttons open the same flows screen, told apart by the Type extra.
        if (v.getId() == R.id.day_count_btn) {
            Intent intent = new Intent("io.almezo.manage.queryFlows");
            intent.putExtra("ShopID", mShopID);
            intent.putExtra("Type","Day");
            startIntent(intent);

        }

        if (v.getId() == R.id.month_count_btn) {
            Intent intent = new Intent("io.almezo.manage.queryFlows");
            intent.putExtra("ShopID", mShopID);
            intent.putExtra("Type","Month");
            startIntent(intent);
        }

        // The QR action opens the payment QR screen for this shop.
        if (v.getId() == ActionQrCode.getId()) {
            Intent intent = new Intent("io.almezo.manage.qr.pay");
            intent.putExtra("ShopID", mShopID);
            startIntent(intent);

        }

        // Without a Type extra the flows screen is opened unfiltered.
        if (v.getId() == FlowsQueryLayout.getId()) {
            Intent intent = new Intent("io.almezo.manage.queryFlows");
            intent.putExtra("ShopID", mShopID);
            startIntent(intent);

        }
        // Withdrawal dialog: validates the amount against mBalance and posts it as a Privilege
        // total.
        if (v.getId() == R.id.action_flows) {
            final AppCompatDialog dialog = new AppCompatDialog(getActivity());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_manage_take_out);
            dialog.setCancelable(true);
            dialog.show();
            final EditText editText = (EditText) dialog.findViewById(R.id.et1);
            TextView withdraw = (TextView) dialog.findViewById(R.id.withdraw_tv);
            // Shows the withdrawal text loaded in getData; if that has not arrived, the view gets
            // null.
            withdraw.setText(withdrawStr);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String temp = s.toString();
                    // Keeps at most two decimals: for "12.345" the dot is at 2 and 3 digits
                    // follow, so the char at index 5 is removed, giving "12.34". The edit fires
                    // this listener again, so a pasted longer tail loses one digit per pass; no
                    // dot, or a leading dot, skips trimming.
                    int posDot = temp.indexOf(".");
                    if (posDot <= 0) return;
                    if (temp.length() - posDot - 1 > 2) {
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            });
            final View btn = dialog.findViewById(R.id.confirm_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String amountText = editText.getText().toString().trim();

                    // An empty entry just closes the dialog.
                    if (!amountText.equals("")) {

                        final Privilege post = new Privilege();
                        try {
                            // Unparseable text shows a toast and leaves the dialog open.
                            post.total = Double.parseDouble(amountText);
                        } catch (NumberFormatException e) {
                            Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // With a balance of 50.0, entering 60 shows the over-balance toast, 0
                        // closes the dialog without a request, and 20 sends the request.
                        if (Double.parseDouble(amountText) > mBalance) {
                            Toast.makeText(getActivity(), "提现金额不能大于余额!", Toast.LENGTH_SHORT).show();
                        } else if(Double.parseDouble(amountText)==0){
                            dialog.dismiss();
                        }else {
                            // Disabled so repeated taps send one request; only failure re-enables
                            // it.
                            btn.setEnabled(false);
                            AlmezoVolleyClient.with(getContext()).Flows(mShopID, post, new AlmezoApiHandler<Privilege>() {

                                @Override
                                public void onSuccess(int statusCode, Privilege response) {
                                    dialog.dismiss();
                                    final AppCompatDialog success = new AppCompatDialog(getContext());
                                    success.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                                    success.setContentView(R.layout.dialog_funding_success_hint);
                                    View ok = success.findViewById(R.id.ok);
                                    ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            success.dismiss();
                                        }
                                    });
                                    // Calls onResume directly to rerun getData, so the balance and
                                    // flows reflect the withdrawal.
                                    onResume();
                                    success.show();

                                }

                                @Override
                                public void onFailure(int statusCode, String response) {
                                    // The fragment may be detached by the time the response
                                    // arrives, so the toast needs an activity.
                                    if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
                                    btn.setEnabled(true);
                                }
                            });
                        }

                    } else {
                        dialog.dismiss();
                    }
                }
            });

            final View cancel = dialog.findViewById(R.id.cancel_btn);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // Binding dialog: collects account and real name and saves them to the shop record.
        if (v.getId() == bindAccountBtn.getId()) {

            final AppCompatDialog dialog = new AppCompatDialog(getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_add_account);
            dialog.setCancelable(true);

            final EditText alipayAccount = (EditText) dialog.findViewById(R.id.alipayAccount);
            final EditText alipayRealName = (EditText) dialog.findViewById(R.id.alipayRealName);
            final TextView webLink = (TextView) dialog.findViewById(R.id.bind_link_tv);

            // Underlines the agreement link text.
            webLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            final View cancel = dialog.findViewById(R.id.cancel_btn);
            final View confirm = dialog.findViewById(R.id.confirm_btn);

            alipayAccount.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Each watcher looks only at its own field, so the confirm button follows
                    // whichever field changed last; the confirm handler re-checks both.
                    if (alipayAccount.length() > 0) {
                        confirm.setEnabled(true);
                    } else {
                        Toast.makeText(getContext(), "支付宝账户格式错误", Toast.LENGTH_SHORT).show();
                        confirm.setEnabled(false);
                    }

                }
            });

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
                        Toast.makeText(getContext(), "真实姓名错误", Toast.LENGTH_SHORT).show();
                        confirm.setEnabled(false);
                    }

                }

            });

            // One listener serves the link, cancel and confirm views, chosen by id.
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The link closes the dialog and opens the web screen with the page address as
                    // the href extra.
                    if (v.getId() == R.id.bind_link_tv) {
                        dialog.dismiss();
                        Intent intent = new Intent("io.almezo.manage.web");
                        intent.putExtra("href", "http://www.shop-portal.example/protocol.html");
                        startIntent(intent);
                    }

                    if (v.getId() == R.id.cancel_btn) {
                        dialog.dismiss();
                    }

                    if (v.getId() == R.id.confirm_btn) {
                        // Disabled at once so a second tap cannot send a duplicate request.
                        confirm.setEnabled(false);
                        String account = alipayAccount.getText().toString().trim();
                        String name = alipayRealName.getText().toString().trim();
                        // Both fields must be non-empty after trimming; the single bar evaluates
                        // both sides.
                        if (account.equals("") | name.equals("")) {
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                                // With a context the dialog stays open for correction; without
                                // one, execution falls through to the dismiss below.
                                return;
                            }
                        } else {
                            final Shop payload = new Shop();
                            payload.alipayAccount = account;
                            payload.alipayName = name;
                            // The shop id is read from the stored user again, not taken from
                            // mShopID.
                            final String shopID = DataStore.from(getContext()).GetUser(AppState.Username).shop.apiId;
                            AlmezoVolleyClient.with(getContext()).modifyShop(shopID, payload, new AlmezoApiHandler<Shop>() {
                                @Override
                                public void onSuccess(int statusCode,Shop response) {
                                    accountTv.setText(response.alipayAccount);
                                    // Stores the returned shop locally before getData reloads, so
                                    // later reads see the new account.
                                    DataStore.from(getContext()).StoreShop(response);
                                    getData();
                                    HideImm();
                                }

                                @Override
                                public void onFailure(int statusCode,String response) {
                                    showNetworkToast();
                                }

                            });
                        }
                        // Closes the dialog right after sending, without waiting for the response.
                        dialog.dismiss();

                    }
                }
            };

            cancel.setOnClickListener(clickListener);
            confirm.setOnClickListener(clickListener);
            webLink.setOnClickListener(clickListener);

            // Shown only after all listeners are attached.
            dialog.show();
        }

    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard only if it was not forced open.
     */
    private void HideImm() {
        // Needs the fragment to be attached; getActivity is used without a null check.
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null) {
            ((InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Formats money with one to two decimals: 3 becomes "3.0", 12.5 stays "12.5", 0.456 becomes
     * "0.46".
     */
    private final static DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    @Override
    public void onItemClick(View view, int position) {
        // Guards against a click on a row that is leaving the adapter.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Order order = mList.get(position).order;
        // Flows without an order have no detail screen, so the click is ignored.
        if (order == null) return;
        if (view.getId() == R.id.flows_item) {
            // Only the Confirm and Review statuses open a screen; other statuses do nothing.
            if (order.status.equals("Confirm")) {
                Intent intent = new Intent("io.almezo.manage.confirmed");
                intent.putExtra("OrderID", order.apiID);
                startIntent(intent);
            }

            if (order.status.equals("Review")) {
                Intent intent = new Intent("io.almezo.manage.reviewed");
                intent.putExtra("OrderID", order.apiID);
                startIntent(intent);
            }
        }

    }

}
