/*
 * The QR image is drawn straight from the shop ID passed to newInstance, with no network call;
 * only the caption waits for a getShop request. The encoded text is PAY_URL followed by the ID,
 * which CaptureFragment's prefix test recognises and strips back to the ID.
 */
package io.almezo.qr;

import android.graphics.Bitmap;
import android.os.Bundle;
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
 * Shows the shop's payment code (CaptureFragment.PAY_URL with the shop ID): scanned in the app it
 * opens face-to-face payment to this shop. The shop's name is loaded for the caption.
 */
public class ShopGatheringQrCodeFragment extends BaseFragment {
    public static final String TAG = "ShopGatheringQrCodeFragment";

    private String mShopID;
    private TextView mShopName;

    public static ShopGatheringQrCodeFragment newInstance(String shopID) {
        ShopGatheringQrCodeFragment fragment = new ShopGatheringQrCodeFragment();
        Bundle args = new Bundle();
        args.putString("ShopID", shopID);
        fragment.setArguments(args);
        return fragment;
    }

    public ShopGatheringQrCodeFragment() {
        // Required empty public constructor
    }

    @Override
    public String getTitle() {
        return "收款二维码";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ID comes from the arguments newInstance sets and is used both in the code and in the
        // request.
        mShopID = getArguments().getString("ShopID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_gathering_qr_code, container, false);
        mShopName = (TextView) rootView.findViewById(R.id.shop_name);
        ImageView qrImage = (ImageView) rootView.findViewById(R.id.qr_image);
        // For example, shop ID 42 encodes PAY_URL + "42", and the scanner removes PAY_URL.length()
        // characters to get "42" back. If encoding fails, the image view is left empty.
        Bitmap code = QrCodeBitmap.encode(getActivity(), CaptureFragment.PAY_URL + mShopID, 240);
        if (code != null) {
            qrImage.setImageBitmap(code);
        }
        loadShopName();
        return rootView;
    }

    private void loadShopName() {
        AlmezoVolleyClient.with(this).getShop(mShopID, new AlmezoApiHandler<Shop>() {
            @Override
            public void onSuccess(int statusCode, Shop response) {
                // Skips the update when the reply arrives after the fragment is detached or its
                // view is gone, or when no shop came back.
                if (isAdded() && getView() != null && response != null) {
                    mShopName.setText(response.name);
                }
            }

            // A failed request leaves the caption as the layout set it; the code image does not
            // depend on it.
            @Override
            public void onFailure(int statusCode, String rawJson) {

            }
        });
    }
}
