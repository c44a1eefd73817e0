/*
 * Second page of the physical shop application, where the user fills in a number and an optional
 * recommendation shop code. The number can be typed or generated by the random button, and the
 * code can be typed or filled from a QR scan that returns through handleScanResult. Next validates
 * the number's format locally and then calls checkAlmezoNumberExists. Only the success callback
 * adds almezoNumber and shopCode to the page-one intent and hands that same intent to
 * ApplyPhysicalFragmentThree; the failure callback marks the number field instead.
 */
package io.almezo.apply;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.KeyboardUtil;
import io.almezo.common.TransitionHelper;
import io.almezo.models.Shop;
import io.almezo.qr.CaptureFragment;

import java.util.Random;

public class ApplyPhysicalFragmentTwo extends BaseFragment implements View.OnClickListener, CaptureFragment.QrScannerDelegate {
    public static final String TAG = "ApplyPhysicalFragmentTwo";

    private EditText qianmonumber_et;
    private ImageView random_btn;
    private ImageView imageView;
    private EditText recommend_et;
    private Button btn_next;
    private String telephone, telephone_new;
    /**
     * The intent built by page one; it is extended in place with this page's values and becomes
     * page three's page2Data.
     */
    private Intent page1Data;

    @Override
    public String getTitle() {
        return "认证商家";
    }

    public static ApplyPhysicalFragmentTwo newInstance(Intent intent) {
        ApplyPhysicalFragmentTwo fragment = new ApplyPhysicalFragmentTwo();
        Bundle arguments = new Bundle();
        arguments.putParcelable("page1Data", intent);
        fragment.setArguments(arguments);
        fragment.page1Data = intent;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_apply_physical_pagetwo, container, false);
        // After recreation the field is null, so it is restored from the arguments set in
        // newInstance; onClick depends on it being present.
        if (page1Data == null && getArguments() != null) {
            page1Data = getArguments().getParcelable("page1Data");
        }

        qianmonumber_et = (EditText) layout.findViewById(R.id.qianmonumber_et);
        random_btn = (ImageView) layout.findViewById(R.id.random_btn);
        recommend_et = (EditText) layout.findViewById(R.id.recommend_et);
        imageView = (ImageView) layout.findViewById(R.id.qr_code);
        btn_next = (Button) layout.findViewById(R.id.btn_next);

        // Set listener
        random_btn.setOnClickListener(this);
        imageView.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onClick(View v) {
        Random rd = new Random();
        // nextInt(100) yields 0 to 99; values of 0 to 9 are skipped below, so a generated number
        // always has exactly two digits after "hz" and some taps change nothing.
        int randomNumber = rd.nextInt(100);  //生成随机数
        this.telephone = this.page1Data.getStringExtra("telephone");
        // This runs on every click, so every button needs a telephone extra of at least four
        // characters. Example: 37 with "13812345678" gives "hz375678", which has 8 characters and
        // passes validateAlmezoNumber.
        this.telephone_new = telephone.substring(telephone.length() - 4, telephone.length());
        if (v.getId() == R.id.random_btn) {
            if (randomNumber > 9) {
                qianmonumber_et.setText("hz" + randomNumber + telephone_new);
            }
        }

        if (v.getId() == R.id.qr_code) {
            // The scanned text is expected back through handleScanResult, which this class
            // implements for CaptureFragment.
            Intent scanCodeIntent = new Intent("io.almezo.apply.scanqrcode");
            startIntent(scanCodeIntent);
        }


        if (v.getId() == R.id.btn_next) {
            if (validateInfo()) {
                final String almezoNumber = qianmonumber_et.getText().toString().trim();
                final String mShopCode = recommend_et.getText().toString().trim();
                // Check if almezoNumber has been used or not
                AlmezoVolleyClient.with(this).checkAlmezoNumberExists(almezoNumber, new AlmezoApiHandler<Shop>() {
                    @Override
                    public void onSuccess(int statusCode, Shop response) {
                        // Transfer to the next fragment
                        page1Data.putExtra("almezoNumber", almezoNumber);
                        page1Data.putExtra("shopCode", mShopCode);
                        ApplyPhysicalFragmentThree frag = ApplyPhysicalFragmentThree.newInstance(page1Data);
                        TransitionHelper.with(getActivity()).push(frag).into(R.id.container);
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        // Every failure status lands here and shows the same "already exists"
                        // error on the number field.
                        qianmonumber_et.setError("阡陌商号已存在");
                        qianmonumber_et.requestFocus();
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(getActivity());
    }

    /**
     * Prefix of the shop download link; a scanned link that starts with it carries the shop code
     * after it.
     */
    private static final String head = "http://www.shop-app.example/download.html?shopCode=";

    @Override
    public void handleScanResult(String result) {
        Log.i(TAG, "Should handle result: " + result);
        // The shop code follows the download link prefix
        if (result.startsWith(head)) {
            // replace removes every occurrence of the prefix, e.g. prefix + "AB12" becomes "AB12";
            // results without the prefix leave the field unchanged.
            String shopCode = result.replace(head, "");
            recommend_et.setText(shopCode);
        }
    }

    /**
     * Format rule:
     * 1. Length from 6 to 12 inclusively
     * 2. First character must be a letter
     * 3. Every character must be a letter or digit
     *
     * @param qianmonumber AlmezoNumber specified by user, valid or not need to be checked
     * @return true if AlmezoNumber is valid, else false
     */
    private Boolean validateAlmezoNumber(String qianmonumber) {
        if (qianmonumber.isEmpty()) {
            return false;
        }
        if (qianmonumber.length() < 6 || qianmonumber.length() > 12) {
            return false;
        }
        char first = qianmonumber.charAt(0);
        // Character.isLetter accepts any Unicode letter, so non-Latin letters such as CJK
        // characters pass both this check and the loop below.
        if (!Character.isLetter(first)) {
            return false;
        }
        for (int i = 0; i < qianmonumber.length(); i++) {
            char c = qianmonumber.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Only the number is validated; the recommendation code may be empty. An empty number also
     * fails validateAlmezoNumber, so the format error replaces the empty-field error set just
     * before it.
     */
    public Boolean validateInfo() {
        qianmonumber_et.setError(null);
        String almeZoNumber = qianmonumber_et.getText().toString().trim();
        recommend_et.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(almeZoNumber)) {
            qianmonumber_et.setError("阡陌商号不可为空");
            focusView = qianmonumber_et;
            cancel = true;
        }
        if (!validateAlmezoNumber(almeZoNumber)) {
            qianmonumber_et.setError("阡陌商号不符合要求");
            focusView = qianmonumber_et;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }
    }
}
