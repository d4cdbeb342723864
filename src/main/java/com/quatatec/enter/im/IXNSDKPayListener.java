/*
 * Callback reporting a PayResult on success, or an order number and error.
 */
package com.quatatec.enter.im;

import com.quatatec.enter.bean.PayResult;

public interface IXNSDKPayListener {

    void onPaySuccess(PayResult payResult);

    void onPayFail(String orderNum, String errorMsg);
}
