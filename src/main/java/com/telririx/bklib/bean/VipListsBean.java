/*
 * Holds a state code and a list of VipBean; with no setters the fields are filled only by
 * reflection, and getData returns null when data was absent.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class VipListsBean {
    private int stateCode;
    private String msg;
    private List<VipBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<VipBean> getData() {
        return data;
    }
}
