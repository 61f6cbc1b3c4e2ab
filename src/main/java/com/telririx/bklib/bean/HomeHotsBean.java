/*
 * Wraps a list of ProductDataBean, each a titled group of products, with a stateCode.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class HomeHotsBean {
    private int stateCode;
    private String msg;
    private List<ProductDataBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<ProductDataBean> getData() {
        return data;
    }
}
