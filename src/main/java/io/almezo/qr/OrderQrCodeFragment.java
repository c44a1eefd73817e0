/*
 * onCreate reads the order ID from the arguments, and every onCreateView fetches the order again
 * through AlmezoVolleyClient. On success the shop name is filled in, and the deal number is drawn
 * by QrCodeBitmap at 240 dp and also shown as text. An empty deal number, or one that cannot be
 * encoded, shows 暂无取货码 instead. A failed request shows a network message.
 */
package io.almezo.qr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.models.Order;
import io.almezo.qianmoandroid.R;

/**
 * Shows an order's pickup code (its deal number, the code the seller enters to confirm the pickup)
 * as a QR code and as text.
 */
public class OrderQrCodeFragment extends BaseFragment {
    public static final String TAG = "OrderQrCodeFragment";

    /**
     * Set in onCreate from the OrderID argument that newInstance supplies.
     */
    private String mOrderID;
    private TextView mShopName;
    private ImageView mQrImage;
    private TextView mCodeText;

    public static OrderQrCodeFragment newInstance(String orderID) {
        OrderQrCodeFragment fragment = new OrderQrCodeFragment();
        Bundle args = new Bundle();
        args.putString("OrderID", orderID);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderQrCodeFragment() {
        // Required empty public constructor
    }

    @Override
    public String getTitle() {
        return "取货码";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrderID = getArguments().getString("OrderID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_qr_code, container, false);
        mShopName = (TextView) rootView.findViewById(R.id.shop_name);
        mQrImage = (ImageView) rootView.findViewById(R.id.qr_image);
        mCodeText = (TextView) rootView.findViewById(R.id.code_text);
        // The fetch is tied to the view, so a recreated view triggers a new request rather than
        // reusing an earlier answer.
        loadOrder();
        return rootView;
    }

    private void loadOrder() {
        AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
            @Override
            public void onSuccess(int statusCode, Order response) {
                // The reply can arrive after the fragment is detached or its view is destroyed;
                // the view fields would then point at a dead layout, so nothing is touched. A null
                // order leaves the screen as laid out.
                if (!isAdded() || getView() == null || response == null) {
                    return;
                }
                if (response.shop != null) {
                    mShopName.setText(response.shop.name);
                }
                // An empty deal number skips encoding. On a density-2 screen the 240 dp code
                // becomes 480 px.
                Bitmap code = TextUtils.isEmpty(response.dealNumber) ? null
                        : QrCodeBitmap.encode(getActivity(), response.dealNumber, 240);
                if (code != null) {
                    mQrImage.setImageBitmap(code);
                    mCodeText.setText("取货码：" + response.dealNumber);
                } else {
                    mCodeText.setText("暂无取货码");
                }
            }

            @Override
            public void onFailure(int statusCode, String rawJson) {
                // Same guard as on success; the shop name and image are left as they were.
                if (isAdded() && getView() != null) {
                    mCodeText.setText("网络问题，请稍候重试");
                }
            }
        });
    }
}
