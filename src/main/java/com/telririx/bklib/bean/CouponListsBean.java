/*
 * Holds a reply with a state code and a list of CouponBean entries, read-only here.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class CouponListsBean {
    private int stateCode;
    private String msg;
    private List<CouponBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<CouponBean> getData() {
        return data;
    }
}
