/*
 * Sends a created order to its payment channel. Type 4 opens the WeChat H5 screen and returns at
 * once. Every other type runs Alipay's PayTask on a new thread and reports its result to the
 * registered callback on the UI thread.
 */
package pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.quatatec.enter.pay.alipay.AlipayCallBack;
import com.quatatec.enter.pay.weixin.WeiXinH5PayActivity;

import java.util.Map;

/**
 * Starts a created order on its channel: pay type 4 is WeChat H5, the other channel is Alipay.
 */
public class PayManager {
    public static final int PAY_TYPE_WEIXIN = 4;
    private static final PayManager instance = new PayManager();
    private AlipayCallBack alipayCallBack;

    /**
     * Returns the one shared instance whatever activity is passed, so a callback set through it is
     * shared by every caller.
     */
    public static PayManager get(Activity activity) {
        return instance;
    }

    public void setAlipayCallBack(AlipayCallBack alipayCallBack) {
        this.alipayCallBack = alipayCallBack;
    }

    public void startPay(final Activity activity, int payType, final String payReturnStr, final String transId, int prodNum, String payFee) {
        if (payType == PAY_TYPE_WEIXIN) {
            WeiXinH5PayActivity.start(activity, payReturnStr, transId, prodNum, payFee);
            return;
        }
        // The callback is read once before the thread starts, so a later setAlipayCallBack call
        // does not change where this payment's result goes.
        final AlipayCallBack callBack = alipayCallBack;
        // PayTask blocks until Alipay answers, so it runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(payReturnStr, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback registered, the Alipay result is dropped.
                        if (callBack == null) {
                            return;
                        }
                        try {
                            // A resultStatus that is missing or not a number makes parseInt throw
                            // NumberFormatException, and the memo then goes to onPayException
                            // instead.
                            callBack.onPayResult(transId, Integer.parseInt(result.get("resultStatus")), result.get("memo"));
                        } catch (NumberFormatException e) {
                            callBack.onPayException(result.get("memo"));
                        }
                    }
                });
            }
        }).start();
    }
}
