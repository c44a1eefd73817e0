/*
 * Shows a paid order's price and its shop's name and logo. The order ID and a remain-pay flag come
 * in as arguments, and each resume fetches the order, then fetches that order's shop. setView
 * draws the shop once it is known. The detail button and the back action take the same path, which
 * either pops the back stack or sends the back intent, depending on the flag.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.models.Order;
import io.almezo.models.Shop;

import java.text.DecimalFormat;

public class OrderFacePaySuccessFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = "OrderFacePaySuccessFragment";

    private TextView OrderPriceTv;
    private TextView DetailBtn;
    private TextView ShopName;
    private ImageView ShopLogo;

    /**
     * Starts as an empty Order and is replaced by the fetched order inside getData.
     */
    private Order mOrder = new Order() ;
    /**
     * Stays null until the shop request succeeds, and setView draws nothing while it is null.
     */
    private Shop mShop;
    private String mOrderID;
    /**
     * Chooses what onBackClicked does: pop this fragment's back stack, or send ACTION_BACK.
     */
    private boolean IsRemainPay;

    /**
     * Prints at least one integer digit and one or two decimals: 3 gives "3.0", 12.5 gives "12.5"
     * and 0.25 gives "0.25".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");


    public OrderFacePaySuccessFragment() {

    }

    /**
     * The "IsRemainPay" key here must match the one read back in onCreate.
     */
    public static OrderFacePaySuccessFragment newInstance(String orderID, boolean isRemainPay) {
        OrderFacePaySuccessFragment fragment = new OrderFacePaySuccessFragment();
        Bundle args = new Bundle();
        args.putString(OrderFragment.ARG_ORDER_ID,orderID);
        args.putBoolean("IsRemainPay",isRemainPay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate. Without arguments, mOrderID stays null and
        // IsRemainPay stays false.
        if (getArguments() != null) {
            mOrderID = getArguments().getString(OrderFragment.ARG_ORDER_ID);
            IsRemainPay = getArguments().getBoolean("IsRemainPay");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_face_pay_success, container, false);
        bindView(rootView);
        attachListeners();
        return rootView;
    }

    private void attachListeners(){
        DetailBtn.setOnClickListener(this);
    }

    private void bindView(View v) {
        OrderPriceTv = (TextView) v.findViewById(R.id.order_price);
        DetailBtn = (TextView) v.findViewById(R.id.detail_btn);
        ShopName = (TextView) v.findViewById(R.id.shop_name);
        ShopLogo = (ImageView) v.findViewById(R.id.shop_logo);
    }

    @Override
    public boolean onBackClicked(){
        // Returning true in both branches tells the caller the back action was handled here.
        if(IsRemainPay){
            getFragmentManager().popBackStack();
        }else {
            Intent intent = new Intent(OrderFragment.ACTION_BACK);
            startIntent(intent);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so the price and shop are reloaded when the screen comes
        // back.
        getData();
    }

    private void getData(){
        AlmezoVolleyClient.with(getContext()).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
            @Override
            public void onSuccess(int statusCode, Order response) {
                mOrder = response;
                OrderPriceTv.setText(priceFormat.format(response.price)+"元");
                // The shop request sits inside the order callback because the shop ID is only
                // known from the fetched order.
                AlmezoVolleyClient.with(getContext()).getShop(mOrder.shop.apiId, new AlmezoApiHandler<Shop>() {
                    @Override
                    public void onSuccess(int statusCode, Shop response) {
                        mShop = response;
                        setView();
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // The response can arrive after the fragment has been detached, so the toast is
                // shown only while an activity is attached.
                if(getActivity()!=null){
                    Toast.makeText(getActivity(), "订单加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This runs at once, before either response arrives. It redraws a shop kept from an
        // earlier load, or does nothing on the first load.
        setView();
    }

    private void setView(){
        if(mShop != null){
            ShopName.setText(mShop.name);
            // The logo is loaded only when the asset has a non-empty URL and the fragment still
            // has an activity for Glide.
            if((mShop.logoAsset !=null && !TextUtils.isEmpty(mShop.logoAsset.remoteUrl)) && getActivity()!=null){
                Glide.with(getActivity())
                        .load(mShop.logoAsset.remoteUrl)
                        .centerCrop()
                        .into(ShopLogo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The button is matched by ID, so a click on any other view is ignored.
        if(v.getId() == DetailBtn.getId()){
            onBackClicked();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
