package io.almezo.qr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.models.Shop;
import io.almezo.qianmoandroid.R;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner. With a delegate set, the scanned text goes to the delegate and the scanner closes.
 * Without one, the text is read here: a shop code (SHOP_CODE_URL) opens the shop, a payment code
 * (PAY_URL) opens face-to-face payment, any other web link opens in the web screen, and anything
 * else is shown in a dialog. The opened screen is pushed over the scanner, which stays on the back
 * stack under its class name.
 */
public class CaptureFragment extends ScanFragment {
    public static final String TAG = "CaptureFragment";

    /**
     * A shop's code follows this download link; ShopQrCodeFragment shows it and the apply flow
     * reads the code from it as the recommending shop.
     */
    public static final String SHOP_CODE_URL = "http://www.shop-app.example/download.html?shopCode=";

    /**
     * A shop's ID follows this link in the payment code that ShopGatheringQrCodeFragment shows.
     */
    public static final String PAY_URL = "http://www.shop-app.example/download.html?payShopID=";

    public interface QrScannerDelegate {
        void handleScanResult(String result);
    }

    public QrScannerDelegate mDelegate;

    public static CaptureFragment newInstance(Activity activity) {
        CaptureFragment fragment = new CaptureFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public CaptureFragment() {
        // Required empty public constructor
    }

    @Override
    public String getTitle() {
        return "扫一扫";
    }

    @Override
    protected Map<DecodeHintType, Object> getDecodeHints() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return hints;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_capture, container, false);
        setPreviewView((SurfaceView) rootView.findViewById(R.id.preview_view));
        return rootView;
    }

    @Override
    protected void onScanResult(String text) {
        if (mDelegate != null) {
            mDelegate.handleScanResult(text);
            getFragmentManager().popBackStack();
            return;
        }

        if (text.startsWith(SHOP_CODE_URL)) {
            openShopByCode(text.substring(SHOP_CODE_URL.length()));
        } else if (text.startsWith(PAY_URL)) {
            Intent intent = new Intent("io.almezo.qr.pay");
            intent.putExtra("ShopID", text.substring(PAY_URL.length()));
            startIntent(intent);
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent("io.almezo.qr.web");
            intent.putExtra("Url", text);
            // A coupon page carries its bee code in the link; other pages have none.
            intent.putExtra("BeeCode", Uri.parse(text).getQueryParameter("beeCode"));
            startIntent(intent);
        } else {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("扫描结果")
                    .setMessage(text)
                    .setPositiveButton("确定", null)
                    .create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    resumeScanning();
                }
            });
            dialog.show();
        }
    }

    private void openShopByCode(String shopCode) {
        AlmezoVolleyClient.with(this).getShopFromShopCode(shopCode, new AlmezoApiHandler<Shop>() {
            @Override
            public void onSuccess(int statusCode, Shop response) {
                if (!isAdded()) {
                    return;
                }
                if (response != null && response.apiId != null) {
                    Intent intent = new Intent("io.almezo.qr.shop.detail");
                    intent.putExtra("ShopID", response.apiId);
                    startIntent(intent);
                } else {
                    onFailure(statusCode, null);
                }
            }

            @Override
            public void onFailure(int statusCode, String rawJson) {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), "未找到该店铺", Toast.LENGTH_SHORT).show();
                resumeScanning(1500);
            }
        });
    }
}
