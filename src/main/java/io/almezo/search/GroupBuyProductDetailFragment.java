/*
 * Shows one group-buy product, fetched by its ID each time the fragment resumes, and lets the user
 * pick a quantity and pay for it. The quantity lives in CurrentProductNum, which the text watcher
 * and the add and remove buttons keep within stock. Each change rewrites the pay button with price
 * times quantity. Paying builds a one-line order for the product's shop and creates it on the
 * server. The Alipay path then opens a pay screen by intent, while the balance path asks for
 * confirmation in a dialog and calls remainPay. A single onClick routes every tap by view id.
 */
package io.almezo.search;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BannerPager;
import io.almezo.common.BaseFragment;
import io.almezo.common.TransitionHelper;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.data.DataStore;
import io.almezo.models.Asset;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.models.Product;
import io.almezo.models.Shop;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GroupBuyProductDetailFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Used as the log tag when a created order comes back with an unexpected status.
     */
    public static final String TAG = "ProductDetailFragment";

    /**
     * Prints at least one integer digit and one or two decimals: 3 gives "3.0", 12.5 gives "12.5"
     * and 2.456 gives "2.46".
     */
    private static DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private TextView ShopAddress;
    private TextView ShopName;
    private ImageView ShopImage;
    private View ShopContainer;

    private View mGoBackButton;
    private View mBuyButton;
    private View mActionContact;
    private TextView mName;
    private TextView mUnits;
    private TextView mPrice;
    private TextView mOriginPrice;
    private TextView mDescription;
    private BannerPager mBannerPager;
    private TextView mDeliveryTime;

    private LinearLayout mAdTipLayout;
    private TextView mProductNum;

    /**
     * Null until the first fetch succeeds, then replaced on every resume by the latest server
     * copy.
     */
    private Product mProduct;
    private Shop mShop;
    /**
     * Read from the arguments in onCreate; used both to fetch the product and as the product
     * reference in the order line.
     */
    private String mProductID;
    //购买变量
    private EditText mNumEt;
    private View mAddBtn;
    private View mRemoveBtn;
    /**
     * Starts at 1 and is reset to 1 after a successful order. It becomes 0 when the field is empty
     * or stock is 0. The watcher and the add button cap it at mProduct.num, and the remove button
     * never takes it below 1.
     */
    private int CurrentProductNum = 1;
    private View mPayView;
    private View mBgView;
    private View mAliPay;
    private View mQmRemainPay;
    private TextView mActionPay;
    /**
     * Created once per fragment, so the chosen pay type stays across pay taps. Its line list is
     * cleared and refilled on every pay tap, and its remark is copied from each server reply.
     */
    private Order mOrder;

    /**
     * Reused list, rebuilt on each updateViews call, with the main image first and then the
     * gallery images.
     */
    private ArrayList<String> mImageUrls = new ArrayList<>();
    /**
     * This flag, not mOrder.payType, picks the order flow in onClick. It defaults to true to match
     * the Alipay option preselected in bindViews.
     */
    private boolean IsAliPay = true;

    /**
     * The ID goes into the arguments under "ProductID" so it survives recreation; onCreate reads
     * it back under the same key.
     */
    public static GroupBuyProductDetailFragment newInstance(String productID) {
        GroupBuyProductDetailFragment fragment = new GroupBuyProductDetailFragment();
        Bundle args = new Bundle();
        args.putString("ProductID", productID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than per tap so the pay type picked by the user carries over to later
        // pay attempts.
        mOrder = new Order();
        mOrder.useType = "GroupBuy";
        mProductID = getArguments().getString("ProductID");
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);
        bindViews(rootView);
        attachListeners();
        // Sets the activity window to resize when the keyboard opens for the quantity field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return rootView;
    }

    private void bindViews(View rootView) {
        mPrice = (TextView) rootView.findViewById(R.id.comm_price);
        mOriginPrice = (TextView) rootView.findViewById(R.id.origin_price);
        mName = (TextView) rootView.findViewById(R.id.comm_name);
        mUnits = (TextView) rootView.findViewById(R.id.product_units);
        mDescription = (TextView) rootView.findViewById(R.id.comm_introduce);
        mBannerPager = (BannerPager) rootView.findViewById(R.id.banner_pager);
        mAdTipLayout = (LinearLayout) rootView.findViewById(R.id.banner_tip);
        mGoBackButton = rootView.findViewById(R.id.back_btn);
        ShopName = (TextView) rootView.findViewById(R.id.shop_name);
        ShopAddress = (TextView) rootView.findViewById(R.id.shop_address);
        mProductNum = (TextView) rootView.findViewById(R.id.product_num);
        mDeliveryTime = (TextView) rootView.findViewById(R.id.delivery_time_tv);

        ShopImage = (ImageView) rootView.findViewById(R.id.shop_image);
        ShopContainer = rootView.findViewById(R.id.shop_item);
        mBuyButton = rootView.findViewById(R.id.action_buy);
        mActionContact=rootView.findViewById(R.id.action_contact);

        mBgView = rootView.findViewById(R.id.veil);
        mNumEt = (EditText) rootView.findViewById(R.id.num_et);
        mAddBtn = rootView.findViewById(R.id.action_add);
        mRemoveBtn = rootView.findViewById(R.id.action_remove);
        mAliPay = rootView.findViewById(R.id.pay_type_alipay);
        mQmRemainPay = rootView.findViewById(R.id.pay_type_qm_remain);
        mPayView = rootView.findViewById(R.id.action_pay_view);
        mActionPay = (TextView) rootView.findViewById(R.id.action_pay);
        // Matches the default of IsAliPay so the view shows the flow that will actually be used.
        mAliPay.setSelected(true);
        setupViews();
    }

    private void setupViews() {
        mBannerPager.setAspectRatio(4, 3);
    }

    /**
     * Every listed view reports to onClick, which tells them apart by id.
     */
    private void attachListeners() {
        mGoBackButton.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        mRemoveBtn.setOnClickListener(this);
        ShopContainer.setOnClickListener(this);
        mBuyButton.setOnClickListener(this);
        mBgView.setOnClickListener(this);
        mAliPay.setOnClickListener(this);
        mQmRemainPay.setOnClickListener(this);
        mActionPay.setOnClickListener(this);
        mActionContact.setOnClickListener(this);

        mBannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // There is one dot per image. The position is taken modulo the dot count, so a
                // pager that reports positions past the image count still lands on a dot: with 3
                // dots, position 7 selects dot 1.
                int length = mAdTipLayout.getChildCount();
                for (int i = 0; i < length; i++) {
                    ((ImageView) (mAdTipLayout.getChildAt(i))).setImageResource(R.drawable.ad_tip_normal);
                }
                int i = position % length;
                ((ImageView) (mAdTipLayout.getChildAt(i))).setImageResource(R.drawable.ad_tip_selected);
            }
        });

        mNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field gives 0, which later blocks paying with a toast. A value above
                // stock is clamped to stock, so with stock 5, typing 8 sets the quantity to 5. The
                // warning toast is skipped when stock is 0.
                if (!s.toString().equals("")) {
                    CurrentProductNum = Integer.parseInt(s.toString());
                    if (CurrentProductNum > mProduct.num) {
                        if (mProduct.num != 0&&getActivity()!=null) {
                            Toast.makeText(getActivity(), "数量不能大于商品库存", Toast.LENGTH_LONG).show();
                        }
                        CurrentProductNum = mProduct.num;
                    }
                } else {
                    CurrentProductNum = 0;
                }
                // Price 12.5 and quantity 3 give "37.5元  去支付".
                mActionPay.setText(priceFormat.format(mProduct.price * CurrentProductNum) + "元  去支付");
            }
        });

    }


    /**
     * Refetching on every resume shows fresh stock and price when the user returns from the pay or
     * shop screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    /**
     * On success the shop is stored in DataStore, then the quantity field is refilled. It keeps
     * the current quantity when stock is non-zero and shows 0 otherwise. Writing the field runs
     * the text watcher, which clamps CurrentProductNum to stock.
     */
    private void getData() {
        AlmezoVolleyClient.with(this).getProduct(mProductID, new AlmezoApiHandler<Product>() {
            @Override
            public void onSuccess(int statusCode, Product response) {
                mProduct = response;
                if (mProduct != null) {
                    mShop = mProduct.shop;
                    if (getContext() != null) {
                        DataStore.from(getContext()).StoreShop(mShop);
                    }
                    if (mProduct.num != 0) {
                        updateView(CurrentProductNum);
                    } else {
                        updateView(0);
                    }
                }
                // Called even for a null response; updateViews checks for null itself.
                updateViews();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // The reply can arrive after the fragment has left its activity, so the toast is
                // shown only while a context exists.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onBackClicked() {
        return super.onBackClicked();
    }

    /**
     * Fills every product and shop field from mProduct and mShop; does nothing until a product has
     * loaded.
     */
    private void updateViews() {
        if (mProduct != null) {
            mName.setText(mProduct.name);
            mProductNum.setText("剩余：" + mProduct.num);
            if (mProduct.deliveryTime != null) {
                mDeliveryTime.setText("提货时间：" + QmDateFormatter.getInstance().fullFormat_c.format(mProduct.deliveryTime) + "之后");
            } else {
                mDeliveryTime.setText("商家未填写，请下单后联系");
            }
            if (!TextUtils.isEmpty(mProduct.unit)) {
                mUnits.setText("/" + mProduct.unit);
                mUnits.setVisibility(View.VISIBLE);
            } else {
                mUnits.setVisibility(View.GONE);
            }
            if (mProduct.description != null) {
                mDescription.setText(mProduct.description);
            }
            // A positive maxPrice shows a range, such as "10.0 ~ 15.0 元". If neither price is
            // positive, the text is left as it was.
            if (mProduct.maxPrice > 0) {
                mPrice.setText(priceFormat.format(mProduct.price) + " ~ " + priceFormat.format(mProduct.maxPrice) + " 元");
            } else if (mProduct.price > 0) {
                mPrice.setText(priceFormat.format(mProduct.price) + " 元");
            }
            if (mProduct.originPrice > 0) {
                mOriginPrice.setText(priceFormat.format(mProduct.originPrice) + " 元");
                // ORs the strike-through flag into the existing flags so other paint settings are
                // kept.
                mOriginPrice.setPaintFlags(mOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mOriginPrice.setText("");
            }
            // The main image URL, if any, goes first; each gallery asset with a non-null URL
            // follows in order.
            String imageUrl = mProduct.asset != null ? mProduct.asset.remoteUrl : null;
            mImageUrls.clear();
            if (imageUrl != null) {
                mImageUrls.add(imageUrl);
            }
            // Dots are hidden when the gallery is empty, even if a main image exists.
            if (mProduct.assets.items.size() == 0) {
                mAdTipLayout.setVisibility(View.GONE);
            }
            if (mProduct.assets != null && mProduct.assets.items != null && mProduct.assets.items.size() > 0) {
                for (Asset asset : mProduct.assets.items) {
                    if (asset.remoteUrl != null)
                        mImageUrls.add(asset.remoteUrl);
                }
            }
            updateImages(mImageUrls);
            if (mShop != null) {
                String ShopUrl = null;
                // Uses the shop logo when it has a URL, otherwise the placeholder drawable.
                ShopUrl = mShop.logoAsset != null ? mShop.logoAsset.remoteUrl : null;
                if (ShopUrl != null) {
                    if (getContext() != null) {
                        Glide.with(getContext()).load(ShopUrl).into(ShopImage);
                    }
                } else {
                    if (getContext() != null) {
                        Glide.with(getContext()).load(R.drawable.img_product_dft).into(ShopImage);
                    }
                }
                ShopName.setText(mShop.name);
                ShopAddress.setText("提货地址：" + mShop.fullAddress);
            }
        }
    }

    /**
     * Hands the URLs to the banner and builds exactly one dot per URL, with the first one
     * selected. onPageSelected relies on this equal count.
     */
    private void updateImages(List<String> imgurls) {
        if (getContext() != null) {
            mBannerPager.setUrls(imgurls);
            mAdTipLayout.removeAllViews();
            for (int i = 0; i < imgurls.size(); i++) {
                ImageView view = new ImageView(getContext());
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.setClickable(false);
                view.setFocusableInTouchMode(false);
                view.setFocusable(false);
                view.setImageResource(R.drawable.ad_tip_normal);
                view.setPadding(8, 0, 8, 0);
                mAdTipLayout.addView(view);
            }
            // Child 0 is absent when the URL list is empty.
            if (mAdTipLayout.getChildAt(0) != null) {
                ((ImageView) (mAdTipLayout.getChildAt(0))).setImageResource(R.drawable.ad_tip_selected);
            }
            if (mProduct.assets.items.size() == 0) {
                mAdTipLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Setting the field text also fires the text watcher, which may clamp CurrentProductNum. The
     * label is then written for the num passed in.
     */
    private void updateView(int num) {
        mNumEt.setText("" + num);
        mActionPay.setText(priceFormat.format(mProduct.price * num) + "元  去支付");
    }


    @Override
    public void onClick(View v) {
        // Each id check is a separate if. Only the remove branch at the floor and the pay branch's
        // guards return early.
        if (v.getId() == R.id.back_btn) {
            TransitionHelper.with(this).pop();
        }

        // Buy only opens the pay panel; tapping the veil hides it again.
        if (v.getId() == R.id.action_buy) {
            mPayView.setVisibility(View.VISIBLE);
        }
        // Increments and caps at stock: with stock 3 and quantity 3, a tap gives 4, shows the
        // toast and goes back to 3.
        if (v.getId() == mAddBtn.getId()) {
            CurrentProductNum = CurrentProductNum + 1;
            if (CurrentProductNum > mProduct.num) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "数量不能大于商品库存", Toast.LENGTH_LONG).show();
                }
                CurrentProductNum = mProduct.num;
            }
            updateView(CurrentProductNum);
        }
        // Quantity 1 is the floor here; a tap at 1 returns at once without touching the field.
        if (v.getId() == mRemoveBtn.getId()) {
            if (CurrentProductNum <= 1) {
                return;
            } else {
                CurrentProductNum = CurrentProductNum - 1;
                updateView(CurrentProductNum);
            }
        }
        // These payType strings are sent with the order to tell the server which payment is used.
        if (v.getId() == mAliPay.getId()) {
            mAliPay.setSelected(true);
            mQmRemainPay.setSelected(false);
            mOrder.payType = "Alipay";
            IsAliPay = true;
        }
        if (v.getId() == mQmRemainPay.getId()) {
            mAliPay.setSelected(false);
            mQmRemainPay.setSelected(true);
            mOrder.payType = "Remain";
            IsAliPay = false;
        }
        // Needs a loaded product and a non-zero quantity before any request is made.
        if (v.getId() == R.id.action_pay) {
            if (mProduct == null) {
                return;
            } else if (CurrentProductNum == 0) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "商品数量不能为0", Toast.LENGTH_LONG).show();
                }
                return;
            }
            // Cleared so the order holds exactly one line even after an earlier attempt.
            mOrder.orderProducts.items.clear();
            // Disabled to stop repeat orders while the request runs; each callback turns it back
            // on.
            mActionPay.setEnabled(false);
            OrderProduct op = new OrderProduct();
            // The order line refers to the product only by its API ID, with the name copied beside
            // it.
            op.product = new Product();
            op.product.apiID = mProductID;
            op.num = CurrentProductNum;
            op.productName = mProduct.name;
            mOrder.orderProducts.items.add(op);
            if (IsAliPay) {
                // On success the panel closes and the quantity resets to 1. Only an order with
                // status "Create" is passed by ID to the pay screen; any other status is logged.
                AlmezoVolleyClient.with(getContext()).creatOrder(mShop.apiId, mOrder, new AlmezoApiHandler<Order>() {
                    @Override
                    public void onSuccess(int statusCode, Order response) {
                        mActionPay.setEnabled(true);
                        mOrder.remark = response.remark;
                        mPayView.setVisibility(View.GONE);
                        CurrentProductNum = 1;
                        updateView(CurrentProductNum);
                        if (response.status.equals("Create")) {
                            Intent intent2 = new Intent("io.almezo.order.pay");
                            intent2.putExtra("OrderID", response.apiID);
                            startIntent(intent2);
                        } else {
                            Log.e(TAG, "Error Status: " + response.status);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        mActionPay.setEnabled(true);
                        ShowDialog("下单失败!");
                    }
                });

            } else {
                // Creates the order first, then asks for confirmation. Only the confirm button
                // spends the balance, through remainPay on the new order's ID, and success opens
                // the pay-success screen.
                AlmezoVolleyClient.with(getContext()).creatOrder(mShop.apiId, mOrder, new AlmezoApiHandler<Order>() {
                    @Override
                    public void onSuccess(int statusCode, final Order response) {
                        mOrder.remark = response.remark;
                        mActionPay.setEnabled(true);
                        if (response.status.equals("Create")) {
                            final AppCompatDialog dialog = new AppCompatDialog(getContext());
                            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_remain_confirm);
                            final View confirm = dialog.findViewById(R.id.btn_confirm);
                            View cancel = dialog.findViewById(R.id.btn_cancel);
                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.btn_confirm) {
                                        // The inner response parameter shadows the outer one, so
                                        // the ID sent to the pay-success screen comes from the pay
                                        // reply.
                                        AlmezoVolleyClient.with(getContext()).remainPay(response.apiID, new AlmezoApiHandler<Order>() {
                                            @Override
                                            public void onSuccess(int statusCode, Order response) {
                                                mPayView.setVisibility(View.GONE);
                                                CurrentProductNum = 1;
                                                updateView(CurrentProductNum);
                                                Intent intent = new Intent("io.almezo.order.paysuccess");
                                                intent.putExtra("OrderID", response.apiID);
                                                startIntent(intent);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, String response) {
                                                ShowDialog("支付失败!");
                                            }
                                        });
                                        // The dialog closes as soon as the pay request is sent,
                                        // not when its reply arrives.
                                        dialog.dismiss();
                                    }
                                    if (v.getId() == R.id.btn_cancel) {
                                        dialog.dismiss();
                                    }
                                }
                            };
                            confirm.setOnClickListener(listener);
                            cancel.setOnClickListener(listener);
                            // Not cancelable, so only the confirm and cancel buttons close it.
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            Log.e(TAG, "Error Status: " + response.status);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        mActionPay.setEnabled(true);
                        // The failure text is searched for "remain not enough" to tell a short
                        // balance apart from other order failures.
                        if (response.contains("remain not enough")) {
                            ShowDialog("余额不足!");
                        } else {
                            ShowDialog("下单失败!");
                        }

                    }
                });
            }
        }
        if (v.getId() == R.id.veil) {
            mPayView.setVisibility(View.GONE);
        }
        // Acts only once the shop has loaded, since the phone number comes from it.
        if (v.getId() ==mActionContact.getId() && mShop != null) {
            Intent intent = new Intent("io.almezo.search.call");
            intent.putExtra("Number", mShop.telephone);
            startIntent(intent);
        }

        // Opens the shop's detail screen by its API ID, and only after the shop has loaded.
        if (v.getId() == R.id.shop_item) {
            if (mShop != null) {
                Intent intent = new Intent("io.almezo.search.shop.detail");
                intent.putExtra("ShopID", mShop.apiId);
                startIntent(intent);
            }
        }

    }

    /**
     * Does nothing once the fragment has left its activity, as when an answer arrives after the
     * user left.
     */
    private void ShowDialog(String content) {
        if (getActivity() == null) return;
        final AppCompatDialog dialog = new AppCompatDialog(getContext());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hint);
        dialog.setCancelable(true);
        View bind = dialog.findViewById(R.id.btn_confirm);
        TextView contentTv = (TextView) dialog.findViewById(R.id.content);
        // An empty string keeps the text the dialog layout already has.
        if (!content.isEmpty()) {
            contentTv.setText(content);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        bind.setOnClickListener(listener);
        dialog.show();
    }

}
