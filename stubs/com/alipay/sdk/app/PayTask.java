/*
 * Stand-in for the Alipay SDK's PayTask (a billing service that cannot be had here). It pays
 * nothing: every payment answers unpaid (resultStatus 6001) unless a test calls answer() first.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String resultStatus = "6001";
    private static String returnUrl = "";

    /**
     * Sets what the following payments answer: the resultStatus of payV2, and the page an H5
     * payment returns to ("" returns to none).
     */
    public static void answer(String status, String h5ReturnUrl) {
        resultStatus = status;
        returnUrl = h5ReturnUrl;
    }

    public PayTask(Activity activity) {
    }

    /**
     * orderInfo and showLoading are ignored here, unlike Alipay's PayTask, which starts a real
     * payment from the order string and shows loading when asked.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "9000".equals(resultStatus) ? "支付成功" : "支付未完成");
        return result;
    }

    /**
     * Takes over http(s) pay pages only, answering on another thread as Alipay does.
     */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
        if (url == null || !url.startsWith("http")) {
            return false;
        }
        final H5PayResultModel model = new H5PayResultModel(returnUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(model);
            }
        }).start();
        return true;
    }
}
