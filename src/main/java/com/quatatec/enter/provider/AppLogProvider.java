/*
 * Forwards app-log setup and start/stop calls to c_2, and turns login and payment outcomes into
 * PaymentReporter calls. Payment fees arrive as strings and are parsed to whole ints before
 * reporting. The WeChat and Alipay paths differ only in where the product data comes from and in
 * the payment-method label.
 */
package com.quatatec.enter.provider;

import android.app.Activity;
import android.content.Context;

import payment.PaymentReporter;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.quatatec.enter.bean.PayParams;
import com.quatatec.enter.http.response.OrderStateResponse;

public class AppLogProvider {
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_ACCOUNT = "xn_acount";

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final AppLogProvider instance = new AppLogProvider();
    public static AppLogProvider getInstance() {
        return instance;
    }

    private AppLogProvider() {

    }

    public void initAppLog(Activity activity, String appId, String channel, int packageType) {

        // The activity, appId, channel and packageType go through TeaConfigBuilder's chained
        // calls, and the built result is handed to c_2.a.
        com.ss.android.common.applog.c_2.a(TeaConfigBuilder.a(activity)
                .a(appId)
                .b(channel)
                .a(packageType)
                .a());
    }

    public void startAppLog(Context context) {
        com.ss.android.common.applog.c_2.a(context);
    }

    public void stopAppLog(Context context) {
        com.ss.android.common.applog.c_2.b(context);
    }

    public void setLoginState(String account, boolean isNewUser) {
        PaymentReporter.reportLogin(account, isNewUser);
    }

    /**
     * 微信支付记录
     */
    public void reportOrder(OrderStateResponse orderInfo, int payCount, String payFee, boolean isSuccess) {
        int fee = 0;

        // Integer.valueOf accepts only a whole number. "600" becomes 600, while "6.00", an empty
        // string or null throws and is reported as 0 instead of aborting the report.
        try {
            fee = Integer.valueOf(payFee);
        } catch (Exception e) {
            fee = 0;
        }

        // The first argument is always empty, and payCount is passed through unchanged as the
        // quantity.
        PaymentReporter.reportPurchase("", orderInfo.prodName, orderInfo.prodCode, payCount, "微信", "RMB", isSuccess, fee);
    }

    /**
     * 支付宝支付记录
     */
    public void reportPay(PayParams payParams, boolean isSuccess) {
        int fee = 0;
        try {
            fee = Integer.valueOf(payParams.getPayFee());
        } catch (Exception e) {
            fee = 0;
        }

        // Same shape as reportOrder, but the quantity comes from payParams.getProdNum().
        PaymentReporter.reportPurchase("", payParams.getProdName(), payParams.getProdCode(), payParams.getProdNum(),
            "支付宝", "RMB", isSuccess, fee);
    }



}
