/*
 * Wraps an AppInfoBean in data with a stateCode; msg has no getter.
 */
package com.telririx.bklib.bean;

public class ProjectInfoBean {
    private int stateCode;
    private String msg;
    private AppInfoBean data;

    public int getStateCode() {
        return stateCode;
    }

    public AppInfoBean getData() {
        return data;
    }
}
