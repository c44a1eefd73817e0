/*
 * Shows a shop's coupons in a paged, pull-to-refresh list, and lets the user add or delete coupons
 * through dialogs. DoRefesh loads from offset 0 and replaces mList. Scrolling near the end calls
 * LoadMoreFromApi, which appends the next page using the current list size as the offset.
 * mReloadCount ties each load-more response to the refresh it followed, so pages from an older
 * list are dropped. The add dialog, Datelistener and mTextWatcher share the expireTime field and
 * the year/month/day fields: the dialog sets expireTime, and the picker writes the chosen date
 * back into it.
 */
package io.almezo.manage;

import android.app.DatePickerDialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.manage.adapter.CouponListAdapter;
import io.almezo.models.Coupon;
import io.almezo.models.Coupons;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ManageCouponsFragment
    extends BaseFragment implements ItemClickListener {

    // Log
    public static final String TAG = "ManageCouponsFragment";

    //ShopID
    private String ShopID;

    //日期选择
    private int year,month,day;

    // Controls
    private View mAddCouponAction;
    /**
     * Points at the expiry TextView of the most recently opened add dialog. Datelistener writes
     * into whatever this holds, so it is assigned each time the dialog opens, before the date
     * picker can be reached.
     */
    private TextView expireTime;

    // Adapter
    private RecyclerView mRecyclerView;
    /**
     * Built over mList. Every change to mList in this class is followed by the adapter's
     * serializeType and then a notify call.
     */
    private CouponListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    // SwipeRefresh
    private SwipeRefreshLayout mSwipeRefreshLayout;

    // Model
    private ArrayList<Coupon> mList;
    // 正在加载更多（避免向服务器发起多次请求同一页面）
    private boolean mIsLoadingMore = false;
    // 加载到底了（避免向服务器发起大量无意义的请求）
    private boolean mNoMoreItems = false;
    /**
     * Refresh generation counter. DoRefesh increments it, and LoadMoreFromApi compares it with the
     * value it captured, to tell whether its response still matches the current list.
     */
    private int mReloadCount = 0;
    //****************************************************************************//

    public static ManageCouponsFragment
    newInstance(String ShopID) {
        // ShopID travels in the arguments bundle so it is kept when the fragment is recreated;
        // onCreate reads it back under the same key.
        ManageCouponsFragment fragment = new ManageCouponsFragment();
        Bundle args = new Bundle();
        args.putString("ShopID", ShopID);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public String getTitle() {
        return "现金券设置";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is only populated when the fragment is created through newInstance.
        ShopID = getArguments().getString("ShopID");
        mList = new ArrayList<>();

        //时间日期初始化
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date();
        mycalendar.setTime(mydate);

        // Seeds the date picker with today's date. Calendar.MONTH is zero-based, which is why
        // updateDate adds 1 when displaying it.
        year=mycalendar.get(Calendar.YEAR);
        month = mycalendar.get(Calendar.MONTH);
        day = mycalendar.get(Calendar.DAY_OF_MONTH);

    }

    @Override
    public View
    onCreateView(LayoutInflater inflater,
                 ViewGroup container,
                 Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        View rootView = inflater.inflate(
            R.layout.fragment_manage_coupons, container, false);

        // The order matters. InitView needs the views found by BindView. InitListener needs
        // mAdapter, which InitView creates. DoRefesh needs mSwipeRefreshLayout.
        BindView(rootView);
        InitView();
        InitListener();
        DoRefesh();

        return rootView;
    }

    private void
    BindView(View view) {
        mAddCouponAction = view.findViewById(R.id.action_add_coupon);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.coupon_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    }
    private void InitView() {
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new CouponListAdapter(getContext(),mList);
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with 20 items loaded, total - 5 = 15, so a load starts once position 15
                // or later is visible.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);

                // 5 是预加载距离
                if (lastVisibleItem >= totalItemCount - 5 && !mIsLoadingMore && !mNoMoreItems) {
                    // The flag is set before the request so that further scroll events cannot
                    // start a second request for the same page. Both callbacks in LoadMoreFromApi
                    // clear it.
                    mIsLoadingMore = true;
                    LoadMoreFromApi();
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull gesture reloads from offset 0, the same path as the first load.
                DoRefesh();
            }
        });
    }
    private void InitListener() {
        mAdapter.setItemClickListener(this);
        mAddCouponAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.action_add_coupon){
                    final AppCompatDialog mDialog = new AppCompatDialog(getActivity());
                    mDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                    mDialog.setContentView(R.layout.dialog_add_coupon);
                    mDialog.setCancelable(true);
                    mDialog.show();
                    final View confirm = mDialog.findViewById(R.id.confirm);
                    final View cancel = mDialog.findViewById(R.id.cancel);
                    // Overwrites the shared field with this dialog's TextView, so a date picked
                    // later lands in the dialog currently shown.
                    expireTime = (TextView) mDialog.findViewById(R.id.expire_time);
                    final EditText privilegePrice = (EditText) mDialog.findViewById(R.id.privilege_price);
                    final EditText minPrice = (EditText) mDialog.findViewById(R.id.min_price);

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // One listener serves cancel, confirm and the expiry field, and
                            // branches on the clicked view's id.
                            if(v.getId() == R.id.cancel){
                                mDialog.dismiss();
                            }
                            if(v.getId() == R.id.confirm){
                                // 判定填写的信息是否完整
                                if (TextUtils.isEmpty(privilegePrice.getText())) {
                                    Toast.makeText(getActivity(), "优惠金额不可为空", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (TextUtils.isEmpty(minPrice.getText())) {
                                    Toast.makeText(getActivity(), "最低消费金额不可为空", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (TextUtils.isEmpty(expireTime.getText())) {
                                    Toast.makeText(getActivity(), "请选择有效期", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                double Price;
                                double MinPrice;
                                try {
                                    Price = Double.parseDouble(privilegePrice.getText().toString());
                                    MinPrice = Double.parseDouble(minPrice.getText().toString());
                                } catch (NumberFormatException e) {
                                    Toast.makeText(getActivity(), "金额格式不正确", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The check passes only when the discount is strictly below the
                                // minimum spend. For example, 10 off with a minimum of 10 is
                                // refused, while 5 off with a minimum of 50 is accepted.
                                if(Price >= MinPrice ){
                                    Toast.makeText(getActivity(), "优惠金额不能大于最低消费金额", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Coupon post = new Coupon();
                                // The expiry is sent as the displayed text, in the unpadded
                                // year-month-day form built by updateDate.
                                post.expiredTime = expireTime.getText().toString();
                                post.minPrice = MinPrice;
                                post.price = Price;

                                // The request is sent, and the dialog is dismissed straight after
                                // it without waiting for the reply. The callbacks check
                                // getContext() for null because the fragment may have been
                                // detached by the time they run.
                                AlmezoVolleyClient.with(getContext())
                                    .addCoupon(ShopID, post, new AlmezoApiHandler<Coupon>() {
                                        @Override
                                        public void onSuccess(int statusCode, Coupon response) {
                                            if (getContext() != null) {
                                                Toast.makeText(getContext(), "群发成功", Toast.LENGTH_SHORT).show();
                                            }
                                            // Reloads the whole list from offset 0 so the new
                                            // coupon appears.
                                            DoRefesh();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String response) {
                                            if (getContext() != null) {
                                                Toast.makeText(getContext(), "添加失败，请重试", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                mDialog.dismiss();
                            }
                            if(v.getId() == R.id.expire_time){
                                // The picker opens on the last date picked, or on today's date if
                                // none has been picked yet.
                                DatePickerDialog dpd = new DatePickerDialog(getActivity(),Datelistener,
                                    year,month,day);
                                dpd.show();
                            }
                        }
                    };
                    //添加格式保护器
                    privilegePrice.addTextChangedListener(mTextWatcher);
                    // One watcher instance serves both fields, because it only works on the
                    // Editable it is handed.
                    minPrice.addTextChangedListener(mTextWatcher);

                    cancel.setOnClickListener(listener);
                    confirm.setOnClickListener(listener);
                    expireTime.setOnClickListener(listener);
                }
            }
        });

    }

    // 初次进入界面加载数据，或下拉刷新
    private void
    DoRefesh() {
        // Clearing mNoMoreItems lets scrolling load more again after a refresh. Bumping
        // mReloadCount makes any load-more still in flight discard its page.
        mNoMoreItems = false;
        mReloadCount++;
        mSwipeRefreshLayout.setRefreshing(true);
        AlmezoVolleyClient.with(this)
            .getShopCoupons(ShopID, 0, new AlmezoApiHandler<Coupons>() {
                @Override
                public void onSuccess(int statusCode, Coupons response) {
                    // The list is cleared only on success, so a failed refresh keeps the coupons
                    // already shown.
                    mList.clear();
                    mSwipeRefreshLayout.setRefreshing(false);

                    mList.addAll(response.items);
                    mAdapter.serializeType();
                    mAdapter.notifyDataSetChanged();

                }

                @Override
                public void onFailure(int statusCode, String response) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    showNetworkToast();
                }
            });
    }

    // 下拉更多
    private void
    LoadMoreFromApi() {
        // Captures the refresh generation at the time of the request, for comparison when the
        // response arrives.
        final int reloadCount = mReloadCount;
        AlmezoVolleyClient.with(this)
            .getShopCoupons(ShopID, mList.size(), new AlmezoApiHandler<Coupons>() {
                @Override
                public void onSuccess(int statusCode, Coupons response) {
                    // Cleared before the staleness check, so a discarded page still frees the next
                    // scroll to request again.
                    mIsLoadingMore = false;
                    // A page requested before the latest refresh belongs to the old list.
                    if (reloadCount != mReloadCount) {
                        return;
                    }
                    // An empty page stops further load-more requests until the next refresh resets
                    // mNoMoreItems.
                    if (response.items.size() == 0) {
                        mNoMoreItems = true;
                        return;
                    }


                    // Each coupon is appended in response order, with the adapter re-serialized
                    // and notified after each one.
                    for (int i = 0; i < response.items.size(); ++i) {
                        Coupon coupon = response.items.get(i);
                        mList.add(coupon);
                        mAdapter.serializeType();
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    mIsLoadingMore = false;
                    showNetworkToast();
                }
            });
    }

    // 更新时间
    private DatePickerDialog.OnDateSetListener Datelistener =  new DatePickerDialog.OnDateSetListener() {
        /**params：设置年、月、日
         * varible：DatePicker;
         * datePicker：DatePickerDialog自带，一个布局
         */
        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear,
                              int dayOfMonth) {
            // 修改year、month、day的变量值，以便以后单击按钮时，DatePickerDialog上显示的是上一次修改后的值
            year = myyear;
            // Kept in the fields so that the next time the picker opens it starts on this date.
            month = monthOfYear;
            day = dayOfMonth;
            //更新日期
            updateDate();
        }

        // 当DatePickerDialog关闭时，更新日期显示

        private void updateDate() {
            // 在TextView上显示日期
            String str = year + "-" + (month + 1)+ "-" + day;
            // Example: year 2000, month index 0 and day 7 give "2000-1-7". Month and day are not
            // zero-padded.
            expireTime.setText(str);
        }
    };
    //金额限定格式
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Deleting from s inside afterTextChanged makes the watcher run again on the shorter
            // text, so repeated passes trim extra decimals one character at a time.
            String temp = s.toString();
            // 小数点后最多保留一位
            int posDot = temp.indexOf(".");
            // Returns when there is no dot (-1) or the dot is the first character (0); neither
            // case is trimmed.
            if (posDot <= 0)
                return;
            // Example: "12.345" has the dot at 2 and 3 digits after it, so the character at index
            // 4 is removed, giving "12.35". The next pass gives "12.3".
            if (temp.length() - posDot - 1 > 1) {
                s.delete(posDot + 2, posDot + 3);
            }
        }

    };
    @Override
    public void onItemClick(View view, int position) {
        // Ignores clicks whose item position has not been resolved.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Only a click on this view inside the row opens the delete dialog.
        if(view.getId() == R.id.layout_coupon_lose){
            // 删除券
            final Coupon coupon = mList.get(position);
            final AppCompatDialog mAialog = new AppCompatDialog(getActivity());
            mAialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            mAialog.setContentView(R.layout.dialog_delete_coupon);
            mAialog.setCancelable(true);
            mAialog.show();
            final Button delete = (Button) mAialog.findViewById(R.id.delete_btn);
            final Button cancel = (Button) mAialog.findViewById(R.id.cancel);

            View.OnClickListener listener = new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(v.getId() == R.id.delete_btn){
                        // The dialog closes before the request goes out; a failure is reported
                        // only by a toast.
                        mAialog.dismiss();

                        AlmezoVolleyClient.with(getContext())
                                .deleteCoupon(coupon, new AlmezoApiHandler<Coupon>() {
                                    @Override
                                    public void onSuccess(int statusCode, Coupon response) {
                                         // Removes by object rather than by the captured position,
                                         // so items that moved meanwhile do not change which entry
                                         // is taken out.
                                         mList.remove(coupon);
                                         mAdapter.serializeType();
                                         mAdapter.notifyDataSetChanged();
                                    }
                                    @Override
                                    public void onFailure(int statusCode, String response) {
                                        if (getContext() != null) {
                                            Toast.makeText(getContext(), "删除失败，请重试", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                    if(v.getId() == R.id.cancel){
                        mAialog.dismiss();
                    }
                }
            };
            delete.setOnClickListener(listener);
            cancel.setOnClickListener(listener);
        }
    }
}
