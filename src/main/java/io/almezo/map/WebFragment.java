/*
 * Hosts a WebView that opens a link's page and, when given a code, exposes a JavaScript object
 * named "Bee" through which the page can request a coupon. onCreate reads the arguments and looks
 * up the matching Link. onCreateView then loads the link's content URL, or the raw href when no
 * Link matched. The start URL's host is kept and compared with the host of the page now loading,
 * so coupon requests go out only while the WebView is on that host.
 */
package io.almezo.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.data.DataStore;
import io.almezo.models.Link;
import io.almezo.models.Result;

public class WebFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "WebFragment";
    private WebView mWebView;
    private AppCompatDialog mDialog;
    private ProgressBar progressBar;

    private String mBeeCode;

    private String mHref;
    private Link mLink;

    private String mStartHost;
    /**
     * Written from onPageStarted on the UI thread and read by JavaScript bridge calls, which run
     * on a WebView background thread. volatile makes the latest value visible there.
     */
    private volatile String mPageHost;

    public static WebFragment newInstance(String href, String beeCode) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("href", href);
        args.putString("BeeCode", beeCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return mLink != null ? mLink.title : "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHref = getArguments().getString("href");
        mBeeCode = getArguments().getString("BeeCode");
        // May be null when no stored Link has this href, and every later use checks for that.
        mLink = DataStore.from(getActivity()).GetLinkByHref(mHref);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mRootLayout = inflater.inflate(R.layout.fragment_web3, container, false);
        mWebView = (WebView) mRootLayout.findViewById(R.id.web_view);
        progressBar = (ProgressBar) mRootLayout.findViewById(R.id.progressBar);
        mWebView.getSettings().setJavaScriptEnabled(true);
        String startUrl = mLink != null ? mLink.contentUrl : mHref;
        // Host of the start page, or null when the URL is null or has no host. isOnStartHost
        // compares against it.
        mStartHost = startUrl != null ? Uri.parse(startUrl).getHost() : null;
        // The bridge is installed only with a non-empty code, so pages opened without one have no
        // Bee object.
        if (!TextUtils.isEmpty(mBeeCode)) {
            mWebView.addJavascriptInterface(new JavaScriptBee(getContext(), mBeeCode), "Bee");
            Log.i("Web BeeCode", mBeeCode);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mPageHost = url != null ? Uri.parse(url).getHost() : null;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar reappears when a new load reports less than 100 and is hidden once
                // progress reaches 100.
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        if (mLink != null) {
            mWebView.loadUrl(mLink.contentUrl);
        } else {
            mWebView.loadUrl(mHref);
        }

        return mRootLayout;
    }

    /**
     * Returns true when the WebView had history and went back one page, and false otherwise.
     */
    public boolean GoBack() {
        boolean handled = false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            handled = true;
        }

        return handled;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_layout) {
            mDialog.dismiss();
        }
    }

    private boolean isOnStartHost() {
        // The field is read once so that the null check and the comparison see the same value.
        String pageHost = mPageHost;
        // With no start host, only a page that also has no host matches. The host comparison
        // ignores case, so "Example.com" equals "example.com".
        if (mStartHost == null) {
            return pageHost == null;
        }
        return mStartHost.equalsIgnoreCase(pageHost);
    }

    //跟对应功能页面里的对应
    class JavaScriptBee {
        Context mContext;
        String mBeeCode;
        String IMEI;

        public JavaScriptBee(Context context, String beeCode) {
            mContext = context;
            mBeeCode = beeCode;
            TelephonyManager TelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission and can return null. The value is sent
            // with each coupon request.
            IMEI = TelephonyMgr.getDeviceId();
        }

        @JavascriptInterface
        public void getQmCoupon(String data) {
            // The request goes out only when the page now loading is on the start host.
            if (mContext != null && isOnStartHost()) {
                AlmezoVolleyClient.with(mContext).getCouponByWeb(mBeeCode, IMEI, new AlmezoApiHandler<Result>() {
                    @Override
                    public void onSuccess(int statusCode, Result response) {
                        if (response != null) {
                            // A positive result shows the success dialog and any other value shows
                            // the failure dialog. A null response or a failed request shows
                            // nothing.
                            if (response.result > 0) {
                                ResultDialog dialog = new ResultDialog(WebFragment.this.getContext(), true);
                                dialog.show();
                            } else {
                                final ResultDialog dialog = new ResultDialog(WebFragment.this.getContext(), false);
                                dialog.show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                    }
                });
            }
        }
    }
}
