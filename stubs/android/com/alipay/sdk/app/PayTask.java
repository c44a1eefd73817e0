/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app), which no package registry serves: a billing
 * stand-in that takes no money. pay(...) answers in the SDK's result form,
 * "resultStatus={<code>};memo={<text>};result={<text>}", on the caller's thread (the app calls it
 * from a thread of its own):
 * - by default the payment is not made: resultStatus 6001, the user cancelled;
 * - when the package-private flag `paid` is set (only tests placed in this package may set it),
 *   pay(orderInfo) does what the payment service does once a buyer has paid: it sends the shop
 *   server the payment notice, a POST to the order's notify_url of the form
 *   out_trade_no=<..>&trade_status=TRADE_SUCCESS&total_fee=<..>, and answers resultStatus 9000
 *   with result {<orderInfo>&success="true"}. The order info is key="value" pairs joined by "&"
 *   (notify_url, out_trade_no and total_fee among them; a URL-encoded notify_url is decoded).
 *   An order info lacking one of these, or a notice the server refuses (not 2xx), answers 4000;
 *   a notice that cannot be sent (IOException) answers 6002.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {

    private static final String TAG = "PayTask";
    private static final int TIMEOUT_MS = 15000;

    /** Whether payments go through; set only by tests in this package. */
    static boolean paid = false;

    /** The activity would host the payment screens; the stand-in shows none. */
    public PayTask(Activity activity) {
    }

    /**
     * Pays for the order orderInfo describes and returns the result string. isShowPayLoading
     * would show a progress screen; the stand-in shows none.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (!paid) {
            return result("6001", "用户取消支付", "");
        }
        Map<String, String> order = parseOrderInfo(orderInfo != null ? orderInfo : "");
        String notifyUrl = order.get("notify_url");
        String tradeNo = order.get("out_trade_no");
        String totalFee = order.get("total_fee");
        if (notifyUrl == null || tradeNo == null || totalFee == null) {
            return result("4000", "订单信息缺少 notify_url、out_trade_no 或 total_fee", "");
        }
        if (notifyUrl.contains("%") && !notifyUrl.contains("://")) {
            try {
                notifyUrl = URLDecoder.decode(notifyUrl, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return result("4000", "notify_url 无法解码", "");
            }
        }
        String body = "out_trade_no=" + encode(tradeNo)
                + "&trade_status=TRADE_SUCCESS"
                + "&total_fee=" + encode(totalFee);
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) new URL(notifyUrl).openConnection();
            http.setRequestMethod("POST");
            http.setConnectTimeout(TIMEOUT_MS);
            http.setReadTimeout(TIMEOUT_MS);
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=utf-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            http.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = http.getOutputStream()) {
                out.write(bytes);
            }
            int status = http.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.w(TAG, "Payment notice for " + tradeNo + " refused: " + status);
                return result("4000", "支付通知被拒绝：HTTP " + status, "");
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Payment notice for " + tradeNo + " not sent: " + e);
            return result("6002", "网络连接出错", "");
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
        return result("9000", "", orderInfo + "&success=\"true\"");
    }

    private static String result(String status, String memo, String result) {
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Splits key="value" pairs joined by "&". A quoted value may hold "&"; an unquoted one ends
     * at the next "&".
     */
    static Map<String, String> parseOrderInfo(String orderInfo) {
        Map<String, String> pairs = new LinkedHashMap<>();
        int i = 0;
        int n = orderInfo.length();
        while (i < n) {
            int eq = orderInfo.indexOf('=', i);
            int amp = orderInfo.indexOf('&', i);
            if (eq < 0 || (amp >= 0 && amp < eq)) {
                // A piece without "=": skip it.
                i = amp < 0 ? n : amp + 1;
                continue;
            }
            String key = orderInfo.substring(i, eq).trim();
            int start = eq + 1;
            String value;
            if (start < n && orderInfo.charAt(start) == '"') {
                int close = orderInfo.indexOf('"', start + 1);
                // The closing quote is the one followed by "&" or the end.
                while (close >= 0 && close + 1 < n && orderInfo.charAt(close + 1) != '&') {
                    close = orderInfo.indexOf('"', close + 1);
                }
                if (close < 0) {
                    value = orderInfo.substring(start + 1);
                    i = n;
                } else {
                    value = orderInfo.substring(start + 1, close);
                    i = close + 2;
                }
            } else {
                int end = orderInfo.indexOf('&', start);
                if (end < 0) {
                    end = n;
                }
                value = orderInfo.substring(start, end);
                i = end + 1;
            }
            pairs.put(key, value);
        }
        return pairs;
    }
}
