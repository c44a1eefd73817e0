/*
 * Fetches the shop named by the "ShopID" argument and shows its name and a QR code that encodes
 * CaptureFragment.SHOP_CODE_URL followed by the shop's code. newInstance stores the ID, onCreate
 * reads it back, and onCreateView finds the three views before loadShop starts the request, so the
 * callbacks can write into them. Both callbacks first check that the fragment is still attached
 * and has a view, because the reply can arrive after the screen has gone.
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
import io.almezo.models.Shop;
import io.almezo.qianmoandroid.R;

/**
 * Shows the shop's QR code: the download link with the shop's code (CaptureFragment.SHOP_CODE_URL),
 * which the app's scanner opens as the shop and the apply flow takes as the recommending shop.
 */
public class ShopQrCodeFragment extends BaseFragment {
    public static final String TAG = "ShopQrCodeFragment";

    private String mShopID;
    private TextView mShopName;
    private ImageView mQrImage;
    private TextView mHintText;

    public static ShopQrCodeFragment newInstance(String shopID) {
        ShopQrCodeFragment fragment = new ShopQrCodeFragment();
        Bundle args = new Bundle();
        args.putString("ShopID", shopID);
        fragment.setArguments(args);
        return fragment;
    }

    public ShopQrCodeFragment() {
        // Required empty public constructor
    }

    @Override
    public String getTitle() {
        return "店铺二维码";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments that newInstance sets; the plain constructor leaves none, so the
        // fragment must be made through newInstance.
        mShopID = getArguments().getString("ShopID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_qr_code, container, false);
        mShopName = (TextView) rootView.findViewById(R.id.shop_name);
        mQrImage = (ImageView) rootView.findViewById(R.id.qr_image);
        mHintText = (TextView) rootView.findViewById(R.id.hint_text);
        // Runs only after the three views are assigned, since both callbacks write to them.
        loadShop();
        return rootView;
    }

    private void loadShop() {
        AlmezoVolleyClient.with(this).getShop(mShopID, new AlmezoApiHandler<Shop>() {
            @Override
            public void onSuccess(int statusCode, Shop response) {
                // A null response returns early and leaves the layout's default texts and image in
                // place.
                if (!isAdded() || getView() == null || response == null) {
                    return;
                }
                mShopName.setText(response.name);
                // An empty or null shopCode skips encoding; a null from encode also ends in the
                // no-code hint below, so the image is set only when a bitmap exists.
                Bitmap code = TextUtils.isEmpty(response.shopCode) ? null
                        : QrCodeBitmap.encode(getActivity(), CaptureFragment.SHOP_CODE_URL + response.shopCode, 240);
                if (code != null) {
                    mQrImage.setImageBitmap(code);
                    mHintText.setText("扫一扫上面的二维码，进入我的店铺");
                } else {
                    mHintText.setText("店铺暂无店铺码");
                }
            }

            @Override
            public void onFailure(int statusCode, String rawJson) {
                if (!isAdded() || getView() == null) {
                    return;
                }
                // Only the hint changes on failure and nothing retries, so the name and image stay
                // as the layout left them.
                mHintText.setText("网络问题，请稍候重试");
            }
        });
    }
}
