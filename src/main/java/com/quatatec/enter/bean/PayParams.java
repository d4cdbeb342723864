/*
 * Immutable product description for a charge, with getters and a conversion to a key-sorted map of
 * strings.
 */
package com.quatatec.enter.bean;

import java.util.TreeMap;

/**
 * The product a game charges for.
 */
public class PayParams {
    private String prodCode;
    private String prodName;
    private int prodNum;
    private String payFee;

    public PayParams(String prodCode, String prodName, int prodNum, String payFee) {
        this.prodCode = prodCode;
        this.prodName = prodName;
        this.prodNum = prodNum;
        this.payFee = payFee;
    }

    public String getProdCode() {
        return prodCode;
    }

    public String getProdName() {
        return prodName;
    }

    public int getProdNum() {
        return prodNum;
    }

    public String getPayFee() {
        return payFee;
    }

    /**
     * TreeMap orders the entries by key (payFee, prodCode, prodName, prodNum) whatever the put
     * order. prodNum becomes its decimal text, so 3 gives "3", and null strings stay as null
     * values.
     */
    public TreeMap<String, String> toMap() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("prodCode", prodCode);
        map.put("prodName", prodName);
        map.put("prodNum", String.valueOf(prodNum));
        map.put("payFee", payFee);
        return map;
    }
}
