package com.quatatec.enter.pay.alipay;

public interface AlipayCallBack {

    void onPayResult(String prodCode, int resultCode, String msg);
    void onPayException(String msg);
}
