/*
 * Shows a payment dialog with the product name and fee, and WeChat and Alipay buttons whose
 * visibility comes from stored pay states. Tapping one creates an order on the server through
 * ApiClient.createPayOrder, then starts payment through PayManager with the order's pay string.
 * Alipay results go to the SDK pay listener and are reported through AppLogProvider. Closing the
 * dialog reports a cancel with code "999999". All payment work uses the static payActivity rather
 * than the constructor's activity.
 */
package com.quatatec.enter.ativity.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.ApiCallback;
import app.network.ApiClient;
import pay.PayManager;
import toast.ToastUtil;

import com.quatatec.enter.loading.EasyProgressHelper;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.XNSDK;
import com.quatatec.enter.base.BaseDialog;
import com.quatatec.enter.bean.PayParams;
import com.quatatec.enter.bean.PayResult;
import com.quatatec.enter.http.response.PayResponse;
import com.quatatec.enter.pay.alipay.AlipayCallBack;
import com.quatatec.enter.provider.AppLogProvider;
import com.quatatec.enter.provider.ReyunTracker;
import com.quatatec.enter.viewmodel.DebouncedClickListener;

/**
 * 选择支付方式的 dialog
 */
public class PayDialog extends BaseDialog {

    /**
     * This is shared by all instances. It holds the last non-null activity given to showDialog,
     * and pay does nothing while it is null.
     */
    private static Activity payActivity;

    /**
     * A null activity leaves the previous payActivity in place, but the dialog is still
     * constructed with the null one.
     */
    public static void showDialog(Activity mainActivity, PayParams payParams, String extra) {
        if (mainActivity != null) {
            payActivity = mainActivity;
        }
        new PayDialog(mainActivity, payParams, extra).show();
    }

    private LinearLayout weixinPayLayout;
    private LinearLayout aliPayLayout;

    public PayDialog(@NonNull final Activity activity, final PayParams params, final String extra) {
        super(activity);
        initView(activity, params, extra);
    }

    private void initView(final Activity activity, final PayParams params, final String extra) {
        // With null params the method returns before any layout or listener is set.
        if (params == null) {
            return;
        }

        setView(ResUtil.getLayoutId(activity, "dialog_pay"));
        setBackIvClickListener(null);
        // The close icon tells the SDK listener, if any, that payment failed with code "999999",
        // and then dismisses. Exceptions in this step are ignored.
        setIsShowCloseIv(true, new DialogCloseListener() {
            @Override
            public void listener() {
                try {
                    if (XNSDK.getInstance().getIXNSDKPayListener() != null) {
                        XNSDK.getInstance().getIXNSDKPayListener().onPayFail("999999", "订单:支付取消");
                    }
                    dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        TextView productNameTv = getViewById("product_name_tv");
        TextView payFeeTv = getViewById("pay_fee_tv");

        String prodName = params.getProdName();
        // An empty name or fee leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(prodName)) {
            productNameTv.setText(prodName);
        }

        String payFee = params.getPayFee();
        if (!TextUtils.isEmpty(payFee)) {
            payFeeTv.setText(payFee);
        }
        weixinPayLayout = getViewById("weixin_pay_ly");
        aliPayLayout = getViewById("ali_pay_ly");

        // A stored state of 0 hides that option. A non-zero state is also the payType passed to
        // pay, so the same number drives visibility and the order's pay type.
        if (UserPrefs.getWeixinPayState(activity) == 0) {
            weixinPayLayout.setVisibility(View.GONE);
        }
        if (UserPrefs.getAliPayState(activity) == 0) {
            aliPayLayout.setVisibility(View.GONE);
        }

        weixinPayLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The state is read again at click time, so the current stored value is sent, not
                // the one used for visibility.
                pay(UserPrefs.getWeixinPayState(activity), params, extra);
            }
        });
        aliPayLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                pay(UserPrefs.getAliPayState(activity), params, extra);
            }
        });
    }

    private void pay(final int payType, final PayParams params, final String extra) {
        if (payActivity == null) {
            return;
        }

        // Only result status 9000 counts as success and reports a PayResult built from the
        // transaction id and product. Any other status is passed to onPayFail as a string code
        // with the memo. Both outcomes are logged through reportPay.
        AlipayCallBack alipayCallBack = new AlipayCallBack() {
            @Override
            public void onPayResult(String transId, int resultStatus, String memo) {
                if (resultStatus == 9000) {
                    if (XNSDK.getInstance().getIXNSDKPayListener() != null) {
                        XNSDK.getInstance().getIXNSDKPayListener().onPaySuccess(new PayResult(transId, params.getProdCode(), params.getProdName()));
                    }
                    //上报支付成功
                    AppLogProvider.getInstance().reportPay(params, true);
                } else {
                    if (XNSDK.getInstance().getIXNSDKPayListener() != null) {
                        XNSDK.getInstance().getIXNSDKPayListener().onPayFail(resultStatus + "", memo);
                    }
                    //上报支付失败
                    AppLogProvider.getInstance().reportPay(params, false);
                }
            }

            @Override
            public void onPayException(String errorMsg) {
            }
        };

        // The callback is set on the PayManager for payActivity before the order is created, so it
        // is in place before startPay runs.
        PayManager.get(payActivity).setAlipayCallBack(alipayCallBack);
        EasyProgressHelper.show(payActivity, "", false);
        // The pay type is sent as a decimal string, for example 2 becomes "2".
        ApiClient.createPayOrder(payActivity, payType + "", params, extra, new ApiCallback<PayResponse>() {
            @Override
            public void onSuccess(Context context, PayResponse payResponse) {
                super.onSuccess(context, payResponse);

                // Payment starts with the server's payReturnStr and transId, along with the
                // product count and fee from params.
                PayManager.get(payActivity).startPay(payActivity, payType, payResponse.payReturnStr, payResponse.transId, params.getProdNum(), params.getPayFee());

                // 上报支付订单及金额
                try {
                    // The fee string is parsed as a float for tracking, for example "6.00" becomes
                    // 6.0f. A non-numeric fee throws, and the exception is caught and logged, so
                    // the dialog is still dismissed.
                    String payFee = params.getPayFee();
                    if (!TextUtils.isEmpty(payFee)) {
                        float payFeeF = Float.valueOf(payFee);
                        ReyunTracker.getInstance().trackPayment(payResponse.transId, payFeeF);
                    }
                } catch (Exception e) {
                    Log.e("777", "exception : " + e.getMessage());
                }

                PayDialog.this.dismiss();
            }

            @Override
            public void onFailure(Context context, String code, String message) {
                // A failed order creation reports the server's code and message to the listener,
                // shows the message, and closes the dialog.
                super.onFailure(context, code, message);
                if (XNSDK.getInstance().getIXNSDKPayListener() != null) {
                    XNSDK.getInstance().getIXNSDKPayListener().onPayFail(code, message);
                }
                ToastUtil.show(message);
                PayDialog.this.dismiss();
            }

            @Override
            public void onFinish(Context context) {
                super.onFinish(context);
                // The progress indicator shown before the request is dismissed here.
                EasyProgressHelper.dismiss();
            }
        });
    }


}
