/*
 * Reports a payment's result, or an exception message, to its caller.
 */
package com.quatatec.enter.pay.alipay;

public interface AlipayCallBack {

    void onPayResult(String transId, int resultCode, String msg);
    void onPayException(String msg);
}
