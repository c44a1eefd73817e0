/*
 * Splits the raw string on semicolons and picks each field by its key prefix. A field that is
 * absent, or an empty input, leaves its getter returning null.
 */
package io.almezo.qianmoandroid.alipay;

import android.text.TextUtils;

/**
 * The result string that Alipay's PayTask.pay returns, in the form
 * resultStatus={9000};memo={...};result={...}. 9000 means paid, 8000 still being processed,
 * 6001 cancelled by the user.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) return;
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) resultStatus = getValue(part, "resultStatus");
            // The "result=" test includes the equals sign so that the resultStatus part does not
            // also match here.
            if (part.startsWith("result=")) result = getValue(part, "result");
            if (part.startsWith("memo")) memo = getValue(part, "memo");
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text between the key's opening brace and the last closing brace. For example,
        // "resultStatus={9000}" gives substring(14, 18), which is "9000".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
