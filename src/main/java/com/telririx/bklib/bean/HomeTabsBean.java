/*
 * Wraps a list of BannerDataBean with a stateCode, the same fields HomeSelectsBean declares.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class HomeTabsBean {
    private int stateCode;
    private String msg;
    private List<BannerDataBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<BannerDataBean> getData() {
        return data;
    }
}
