/*
 * Wraps a list of OrderBean with a stateCode; msg is stored without a getter.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class OrderListsBean {
    private int stateCode;
    private String msg;
    private List<OrderBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<OrderBean> getData() {
        return data;
    }
}
