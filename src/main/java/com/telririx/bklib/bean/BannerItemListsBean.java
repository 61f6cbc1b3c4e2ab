/*
 * Holds a reply with a state code and a list of BannerItemBean entries, read-only here.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class BannerItemListsBean {
    private int stateCode;
    private String msg;
    private List<BannerItemBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<BannerItemBean> getData() {
        return data;
    }
}
