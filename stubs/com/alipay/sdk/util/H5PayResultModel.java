/*
 * Stand-in for the Alipay SDK's H5 pay result (see PayTask): a() is the page to return to.
 */
package com.alipay.sdk.util;

public class H5PayResultModel {
    private final String returnUrl;

    public H5PayResultModel(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String a() {
        return returnUrl;
    }
}
