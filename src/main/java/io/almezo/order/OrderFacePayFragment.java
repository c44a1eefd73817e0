/*
 * Lets the user enter a total amount and an amount excluded from discounts, asks the server for a
 * discount quote after each edit, and shows the amount payable and any discount rows. A
 * face-to-face order is then created and paid either from the user's balance at the shop, after a
 * confirmation dialog, or by handing off to Alipay through an intent. onResume loads the shop, the
 * balance, the default address, a coupon and the favourite state. myPrice and price2 hold the last
 * entered amounts, and mQuoteSeq lets only the newest quote response update the screen. mOrder
 * collects the order fields from several callbacks before it is sent.
 */
package io.almezo.order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.KeyboardUtil;
import io.almezo.common.PrepaidGuideDialog;
import io.almezo.data.CurrentPrivilege;
import io.almezo.data.DataStore;
import io.almezo.models.Address;
import io.almezo.models.Order;
import io.almezo.models.Remain;
import io.almezo.models.Result;
import io.almezo.models.Shop;
import io.almezo.models.ShopPreference;

import java.text.DecimalFormat;

public class OrderFacePayFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "OrderFacePayFragment";

    private NestedScrollView mScrollView;
    private EditText PayTotal, NoPrivilegePrice;
    private TextView RemainTv, ShopName;
    private TextView AmountPayTv, ConfirmBtn, DiscountDescriptionTv;
    private TextView DiscountPrivilegeTv, FirstDiscountPrivilegeTv;
    private ImageView ShopLogo;
    private View mTopView, mBottomView;
    private View ActionPrepaid, ActionPrepaidGray;

    private CheckBox IsRemainPay;

    private View DiscountLayout, FirstDiscountLayout;

    private TextWatcher mTextWatcher;

    private Shop mShop;
    private CurrentPrivilege mCP;
    private double mRemain;

    /**
     * Keeps at least one integer digit and one or two fraction digits: 12 becomes "12.0", 0.5
     * becomes "0.5" and 3.456 becomes "3.46". This static instance is shared by every fragment
     * instance.
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private String mShopID;
    /**
     * Set from the arguments in onCreate to either "TakeOut" or "". getTitle and onClick call
     * equals on it, so the fragment must be created through newInstance.
     */
    private String mType;

    //是否第一次进入
    private boolean IsFirstInfo;

    //IMEI码
    private String IMEI;
    /**
     * getDeviceId is read once in onCreate, and the value is sent with the coupon request in
     * getData.
     */
    private TelephonyManager TelephonyMgr;

    /**
     * Last parsed total amount. The checkbox listener reuses it to request a new quote without
     * reading the text field again.
     */
    private double myPrice;
    /**
     * Last parsed amount excluded from discounts. It is reused with myPrice by the checkbox
     * listener and passed to upDateView.
     */
    private double price2;

    /**
     * Each quote request captures the incremented value, and its callbacks return early if the
     * counter has moved on. A slow, older response therefore cannot overwrite the view after a
     * newer edit or toggle.
     */
    private int mQuoteSeq;

    /**
     * One instance is reused across submissions. GetAddress fills the receiver fields, upDateView
     * sets the prices, onClick sets the order and pay types, and the create response supplies the
     * remark.
     */
    private Order mOrder = new Order();

    public OrderFacePayFragment() {
        super();
    }

    /**
     * Any type other than "TakeOut" is stored as an empty string. type must not be null, because
     * equals is called on it.
     */
    public static OrderFacePayFragment newInstance(String shopID, String type) {
        OrderFacePayFragment f = new OrderFacePayFragment();
        Bundle args = new Bundle();
        args.putString("ShopID", shopID);
        if (type.equals("TakeOut")) {
            args.putString("Type", "TakeOut");
        } else {
            args.putString("Type", "");
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public boolean shouldShowToolbar() {
        return true;
    }

    @Override
    public String getTitle() {

        if (mType.equals("TakeOut")) {
            return "外卖付款";
        } else {
            return "付款";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mShopID = getArguments().getString("ShopID");
            mType = getArguments().getString("Type");
        }

        // Called in onCreate, so the fragment must already be attached to its activity.
        TelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        IMEI = TelephonyMgr.getDeviceId();

        // The "QM" preferences file is also written in getData, which sets the flag to false after
        // the prepaid guide has been shown.
        SharedPreferences sp = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
        IsFirstInfo = sp.getBoolean("IsFirstInfoFacePay", true);

        /** 利用TextWatch来改变支付金额 */
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                String temp = s.toString();
                //限制小数点后面的位数
                int posDot = temp.indexOf(".");
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        s.delete(posDot + 3, posDot + 4);
                    }
                }

                // Both fields are read here whichever one changed, so the quote always uses the
                // current pair of amounts.
                String TotalPrice = PayTotal.getText().toString();
                String SpecificPrice = NoPrivilegePrice.getText().toString();

                // An empty total moves the counter forward so that pending quotes are dropped.
                // upDateView then takes its price <= 0 branch, which blanks the amount and
                // disables the button.
                if (TextUtils.isEmpty(TotalPrice)) {
                    mQuoteSeq++;
                    myPrice = 0;
                    price2 = 0;
                    upDateView(null, 0, 0);
                } else {
                    double tp = 0;
                    double sp = 0;
                    // Unparsable input leaves the amount that failed at 0. For example, "." gives
                    // tp = 0, and the quote that follows ends in the disabled state in upDateView.
                    try {
                        tp = Double.parseDouble(TotalPrice);

                        if (TextUtils.isEmpty(SpecificPrice)) {
                            sp = 0;
                        } else {
                            sp = Double.parseDouble(SpecificPrice);
                        }
                    } catch (Exception e) {

                    }

                    myPrice = tp;
                    price2 = sp;


                    final int seq = ++mQuoteSeq;
                    AlmezoVolleyClient.with(getContext()).getCurrentOrderPrivilege(mShopID
                            , tp
                            , sp
                            , IsRemainPay.isChecked(), new AlmezoApiHandler<CurrentPrivilege>() {
                        @Override
                        public void onSuccess(int statusCode, CurrentPrivilege response) {
                            if (seq != mQuoteSeq) return;
                            mCP = response;
                            // The fields are used instead of tp and sp. A matching seq means no
                            // newer edit has replaced them since this request.
                            upDateView(mCP, myPrice, price2);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            if (seq != mQuoteSeq) return;
                            // On failure the undiscounted amount is shown, and the button stays
                            // usable if the amounts are valid.
                            upDateView(null, myPrice, price2);
                        }
                    });


                }

            }
        };


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        View v = inflater.inflate(R.layout.fragment_order_face_pay, container, false);

        // The mode is set on the host activity's window, so the layout shrinks when the keyboard
        // opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // bindView has to run first, because attachListeners registers listeners on the views it
        // looks up.
        bindView(v);
        attachListeners();

        return v;
    }

    @Override
    public boolean onBackClicked() {

        // Returning true marks the back press as handled here. Navigation is left to the
        // "io.almezo.order.back" intent.
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);
        return true;
    }

    /**
     * Fills the order's receiver, telephone and address from the default address for
     * AppState.Username. If the request fails, the fields keep any earlier values. getData calls
     * this on every resume.
     */
    private void GetAddress() {
        AlmezoVolleyClient.with(getContext()).getDefaultAddress(AppState.Username, new AlmezoApiHandler<Address>() {
            @Override
            public void onSuccess(int statusCode, Address response) {
                mOrder.receiver = response.receiver;
                mOrder.telephone = response.telephone;
                mOrder.address = response.address;
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
    }


    private void attachListeners() {
        // All five clickable views share onClick, which tells them apart by id.
        ConfirmBtn.setOnClickListener(this);
        ActionPrepaid.setOnClickListener(this);
        ActionPrepaidGray.setOnClickListener(this);

        mTopView.setOnClickListener(this);
        mBottomView.setOnClickListener(this);

        PayTotal.addTextChangedListener(mTextWatcher);
        NoPrivilegePrice.addTextChangedListener(mTextWatcher);

        // setChecked calls inside this listener fire it again with the new state. Unchecking here
        // therefore also runs the else branch, which requests a quote without the balance flag.
        IsRemainPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box stays checked only when the shop has loaded and its isPrepaid value is
                // 2.
                if (isChecked) {
                    //未开通余额支付
                    if (mShop == null) {
                        // The shop has not loaded yet, so the box is reset. The change fires this
                        // listener again and requests an ordinary quote.
                        IsRemainPay.setChecked(false);
                    } else if (mShop.isPrepaid != 2) {
                        ShowDialog("商家未开通充值服务\n不能使用余额支付！");
                        IsRemainPay.setChecked(false);
                    } else {

                        // This quote request uses the same seq guard as the text watcher. It
                        // reuses the stored amounts, because the fields may not have changed.
                        final int seq = ++mQuoteSeq;
                        AlmezoVolleyClient.with(getContext()).getCurrentOrderPrivilege(mShopID
                                , myPrice
                                , price2
                                , IsRemainPay.isChecked(), new AlmezoApiHandler<CurrentPrivilege>() {
                            @Override
                            public void onSuccess(int statusCode, CurrentPrivilege response) {
                                if (seq != mQuoteSeq) return;
                                mCP = response;
                                upDateView(mCP, myPrice, price2);
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                if (seq != mQuoteSeq) return;
                                upDateView(null, myPrice, price2);
                            }
                        });
                    }
                } else {

                    // Requests a new quote with the balance flag off, so the shown price follows
                    // the unchecked box.
                    final int seq = ++mQuoteSeq;
                    AlmezoVolleyClient.with(getContext()).getCurrentOrderPrivilege(mShopID
                            , myPrice
                            , price2
                            , IsRemainPay.isChecked(), new AlmezoApiHandler<CurrentPrivilege>() {
                        @Override
                        public void onSuccess(int statusCode, CurrentPrivilege response) {
                            if (seq != mQuoteSeq) return;
                            mCP = response;
                            upDateView(mCP, myPrice, price2);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            if (seq != mQuoteSeq) return;
                            upDateView(null, myPrice, price2);
                        }
                    });
                }
            }
        });
    }

    /**
     * Resets both discount rows and writes the prices into mOrder before validating, so the order
     * always carries the latest amounts. With price 100 and price2 120, a toast appears and the
     * button is disabled. With a quote of truePrice 85, firstDiscount 5 and discount 10, it shows
     * "85.0" and the rows "-5.0" and "-10.0".
     */
    private void upDateView(CurrentPrivilege c, double price, double price2) {

        DiscountLayout.setVisibility(View.GONE);
        FirstDiscountLayout.setVisibility(View.GONE);
        mOrder.price = price;
        mOrder.invalidPrice = price2;
        // This check runs before the zero check, so a total of 0 with an excluded amount of 5
        // still shows the toast.
        if (price2 > price) {
            if (getActivity() != null) Toast.makeText(getActivity(), "不参与优惠金额不能大于总金额", Toast.LENGTH_SHORT).show();
            AmountPayTv.setText("");
            ConfirmBtn.setText("确认购买");
            ConfirmBtn.setEnabled(false);
        } else if (price <= 0) {
            AmountPayTv.setText("");
            ConfirmBtn.setText("确认购买");
            ConfirmBtn.setEnabled(false);
        } else {
            ConfirmBtn.setEnabled(true);
            // Without a quote the entered total is shown undiscounted. With a quote the server's
            // truePrice is shown.
            if (c == null) {
                AmountPayTv.setText("" + priceFormat.format(price));
                ConfirmBtn.setText(priceFormat.format(price) + "元 确认购买");
            } else {
                AmountPayTv.setText("" + priceFormat.format(c.truePrice));
                ConfirmBtn.setText(priceFormat.format(c.truePrice) + "元 确认购买");

                if (c.firstDiscount > 0) {
                    FirstDiscountLayout.setVisibility(View.VISIBLE);
                    FirstDiscountPrivilegeTv.setText(priceFormat.format(-c.firstDiscount));
                } else {
                    FirstDiscountLayout.setVisibility(View.GONE);
                    // A dash is left in the hidden row so that no stale discount value remains if
                    // it is shown again.
                    FirstDiscountPrivilegeTv.setText("-");
                }

                if (c.discount > 0) {
                    DiscountLayout.setVisibility(View.VISIBLE);
                    DiscountPrivilegeTv.setText(priceFormat.format(-c.discount));
                    DiscountDescriptionTv.setText(c.discountDescription);
                } else {
                    DiscountLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindView(View v) {
        mScrollView = (NestedScrollView) v.findViewById(R.id.scrollView);
        PayTotal = (EditText) v.findViewById(R.id.total_et);
        IsRemainPay = (CheckBox) v.findViewById(R.id.is_remain_pay);
        ActionPrepaid = v.findViewById(R.id.action_prepaid);
        ActionPrepaidGray = v.findViewById(R.id.action_prepaid_gray);
        NoPrivilegePrice = (EditText) v.findViewById(R.id.no_privilege_price_et);

        DiscountLayout = v.findViewById(R.id.discount_layout);
        FirstDiscountLayout = v.findViewById(R.id.first_discount_layout);
        mTopView = v.findViewById(R.id.layout_top);
        mBottomView = v.findViewById(R.id.layout_bottom);

        DiscountDescriptionTv = (TextView) v.findViewById(R.id.discount_description_tv);
        DiscountPrivilegeTv = (TextView) v.findViewById(R.id.discount_privilege_tv);
        FirstDiscountPrivilegeTv = (TextView) v.findViewById(R.id.first_privilege_tv);

        AmountPayTv = (TextView) v.findViewById(R.id.amount_pay);
        RemainTv = (TextView) v.findViewById(R.id.remain_tv);
        ConfirmBtn = (TextView) v.findViewById(R.id.confirm_btn);
        ShopName = (TextView) v.findViewById(R.id.shop_name);
        ShopLogo = (ImageView) v.findViewById(R.id.shop_logo);

        // The discount rows stay hidden until upDateView receives a quote with positive discount
        // values.
        DiscountLayout.setVisibility(View.GONE);
        FirstDiscountLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen, such as top-up, reloads the shop
        // and the balance.
        getData();
    }

    /**
     * The shop request drives the rest. After it succeeds, the balance, coupon and favourite
     * requests start, the guide may appear, and setView runs again. The setView call at the end
     * runs at once, before any response, using the shop from an earlier load, or no shop on the
     * first load.
     */
    private void getData() {

        AlmezoVolleyClient.with(getContext()).getShop(mShopID, new AlmezoApiHandler<Shop>() {
            @Override
            public void onSuccess(int statusCode, Shop response) {
                mShop = response;

                AlmezoVolleyClient.with(getContext()).getRemain(mShopID, new AlmezoApiHandler<Remain>() {
                    @Override
                    public void onSuccess(int statusCode, Remain response) {
                        // Setting the checkbox here fires its listener. A positive balance
                        // therefore triggers a balance quote, or the not-prepaid dialog if the
                        // shop's isPrepaid is not 2.
                        mRemain = response.remain;
                        RemainTv.setText(priceFormat.format(response.remain) + "元");

                        if (response.remain > 0) {
                            IsRemainPay.setChecked(true);
                        } else {
                            IsRemainPay.setChecked(false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {

                    }
                });

                //申请免费现金券
                if (mShop.isFav == false) {
                    // Requested only when the shop is not yet a favourite. The favourite request
                    // is sent after any successful coupon response, even when result is not
                    // positive.
                    AlmezoVolleyClient.with(getContext()).getCouponByDetail(mShopID, IMEI, new AlmezoApiHandler<Result>() {
                        @Override
                        public void onSuccess(int statusCode, Result response) {
                            if (response.result > 0 && getActivity() != null) {
                                Toast.makeText(getActivity(), "您已成为会员并成功领取现金券!", Toast.LENGTH_SHORT).show();
                            }

                            //收藏
                            AlmezoVolleyClient.with(getActivity()).favShop(mShopID, new AlmezoApiHandler<ShopPreference>() {
                                @Override
                                public void onSuccess(int statusCode, ShopPreference response) {
                                    // Saves the preference returned by the favourite request.
                                    DataStore.from(getActivity()).StoreShopPreference(response);
                                }

                                @Override
                                public void onFailure(int statusCode, String response) {

                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {

                        }
                    });
                }

                //第一次进入已收藏的商家时显示充值引导
                if (mShop.isFav && IsFirstInfo && getActivity() != null) {
                    PrepaidGuideDialog d = new PrepaidGuideDialog(getActivity());
                    d.show();
                    SharedPreferences share = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = share.edit();
                    IsFirstInfo = false;
                    editor.putBoolean("IsFirstInfoFacePay", false);
                    editor.commit();

                }

                // The shop is stored before setView updates the header and prepaid controls.
                DataStore.from(getContext()).StoreShop(mShop);
                setView();
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });

        GetAddress();
        setView();
    }

    /**
     * The dialog is cancelable and its confirm button only dismisses it. An empty Content keeps
     * the text defined in the layout.
     */
    private void ShowDialog(String Content) {
        final AppCompatDialog dialog = new AppCompatDialog(getContext());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hint);
        dialog.setCancelable(true);

        View Btn_confirm = dialog.findViewById(R.id.btn_confirm);
        TextView ContentTv = (TextView) dialog.findViewById(R.id.content);
        if (!Content.isEmpty()) {
            ContentTv.setText(Content);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        Btn_confirm.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Shows exactly one of the two prepaid actions, based on isPrepaid. The logo is loaded only
     * while an activity is attached, because Glide is bound to it.
     */
    private void setView() {
        if (mShop != null) {
            if (mShop.isPrepaid == 2) {
                ActionPrepaid.setVisibility(View.VISIBLE);
                ActionPrepaidGray.setVisibility(View.GONE);
            } else {
                ActionPrepaid.setVisibility(View.GONE);
                ActionPrepaidGray.setVisibility(View.VISIBLE);
            }
            ShopName.setText(mShop.name);

            if (mShop.logoAsset != null && !TextUtils.isEmpty(mShop.logoAsset.remoteUrl)) {
                if (getActivity() != null) {
                    Glide.with(getActivity()).load(mShop.logoAsset.remoteUrl).centerCrop().into(ShopLogo);
                }
            }

        }
    }


    @Override
    public void onClick(View v) {
        // The checks below are separate ifs, not else-ifs, so each one is tested for every click.
        if (v.getId() == mTopView.getId() || v.getId() == mBottomView.getId()) {
            KeyboardUtil.hideKeyboard(getActivity());
        }

        // The intent is sent only when the shop has loaded and allows prepaid. Otherwise the click
        // does nothing.
        if (v.getId() == R.id.action_prepaid) {
            if (mShop != null && mShop.isPrepaid == 2) {
                Intent intent = new Intent("io.almezo.order.prepaid");
                intent.putExtra("ShopID", mShopID);
                startIntent(intent);
            }
        }

        if (v.getId() == ActionPrepaidGray.getId()) {
            ShowDialog("商家未开通充值服务！");
        }

        if (v.getId() == ConfirmBtn.getId()) {
            // Disabled to block a second submission while the create request is in flight. Both
            // create callbacks enable it again.
            ConfirmBtn.setEnabled(false);
            mOrder.orderType = "Face";

            // useType is set only for takeout orders, and mOrder is reused, so an earlier value is
            // never cleared here.
            if (mType.equals("TakeOut")) {
                mOrder.useType = "Takeout";
            }

            // On the balance path, the order is created first. A confirmation dialog then decides
            // whether remainPay charges it, using the apiID returned by the server.
            if (IsRemainPay.isChecked() == true) {

                mOrder.payType = "Remain";

                AlmezoVolleyClient.with(getContext()).creatOrder(mShopID, mOrder, new AlmezoApiHandler<Order>() {

                    @Override
                    public void onSuccess(int statusCode, final Order response) {
                        mOrder.remark = response.remark;
                        ConfirmBtn.setEnabled(true);
                        // Only the "Create" status continues. Any other status is logged, and
                        // nothing is shown to the user.
                        if (response.status.equals("Create")) {
                            final AppCompatDialog dialog = new AppCompatDialog(getContext());
                            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_remain_confirm);

                            View Btn_confirm = dialog.findViewById(R.id.btn_confirm);
                            View Btn_cancel = dialog.findViewById(R.id.btn_cancel);

                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.btn_confirm) {
                                        AlmezoVolleyClient.with(getContext()).remainPay(response.apiID, new AlmezoApiHandler<Order>() {

                                            @Override
                                            public void onSuccess(int statusCode, Order response) {

                                                // Clearing the total fires the watcher's empty
                                                // branch, which drops pending quotes. The explicit
                                                // upDateView call then resets the view before the
                                                // success intent is sent.
                                                PayTotal.setText("");
                                                NoPrivilegePrice.setText("");
                                                upDateView(null, 0, 0);
                                                Intent intent = new Intent("io.almezo.order.pay.success");
                                                intent.putExtra("OrderID", response.apiID);
                                                startIntent(intent);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, String response) {
                                                if (getActivity() != null) {
                                                    Toast.makeText(getActivity(), "支付失败，请重试", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                        // The dialog closes as soon as the pay request is sent.
                                        // The result arrives later as a toast or as the success
                                        // intent.
                                        dialog.dismiss();
                                    }
                                    if (v.getId() == R.id.btn_cancel) {
                                        dialog.dismiss();
                                    }
                                }
                            };

                            Btn_confirm.setOnClickListener(listener);
                            Btn_cancel.setOnClickListener(listener);

                            // The dialog cannot be cancelled, so only the confirm and cancel
                            // buttons close it.
                            dialog.setCancelable(false);
                            dialog.show();

                        } else {
                            Log.e(TAG, "Error Status: " + response.status);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {

                        ConfirmBtn.setEnabled(true);
                        // Only this failure text gets a dialog. Unchecking the box re-quotes the
                        // order without balance payment.
                        if (response.contains("remain not enough")) {

                            if (getActivity() != null) {
                                ShowDialog("余额不足，请充值");
                                IsRemainPay.setChecked(false);
                            }
                        }
                    }
                });

            }
            else {

                // On the Alipay path, the order is created and then handed to the
                // "io.almezo.order.pay" intent with its apiID.
                mOrder.payType = "Alipay";
                AlmezoVolleyClient.with(getContext()).creatOrder(mShopID, mOrder, new AlmezoApiHandler<Order>() {

                    @Override
                    public void onSuccess(int statusCode, final Order response) {
                        mOrder.remark = response.remark;
                        ConfirmBtn.setEnabled(true);
                        if (response.status.equals("Create")) {

                            //通知买家
                            if (mType.equals("TakeOut") == false) {
                                Intent intent = new Intent("io.almezo.order.buyer.created");
                                intent.putExtra("OrderID", response.apiID);
                                startIntent(intent);
                            }


                            //跳转支付
                            Intent intent1 = new Intent("io.almezo.order.pay");
                            intent1.putExtra("OrderID", response.apiID);
                            startIntent(intent1);

                        } else {
                            Log.e(TAG, "Error Status: " + response.status);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        // The button is enabled again, but no message is shown for a failed Alipay
                        // order.
                        ConfirmBtn.setEnabled(true);
                    }
                });

            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the fragment pauses.
        KeyboardUtil.hideKeyboard(getActivity());
    }
}
