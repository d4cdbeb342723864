/*
 * Holds the order id together with the code and name of the product that was paid for, in public
 * fields.
 */
package com.quatatec.enter.bean;

/**
 * A finished payment, as the pay listener receives it.
 */
public class PayResult {
    public String orderId;
    public String prodCode;
    public String prodName;

    public PayResult(String orderId, String prodCode, String prodName) {
        this.orderId = orderId;
        this.prodCode = prodCode;
        this.prodName = prodName;
    }

}
