/*
 * Wraps one ProductBean in data with a stateCode and msg, all read-only.
 */
package com.telririx.bklib.bean;

public class ProductDetailsBean {
    private int stateCode;
    private String msg;
    private ProductBean data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public ProductBean getData() {
        return data;
    }
}
