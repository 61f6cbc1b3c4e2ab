/*
 * Wraps a list of CourseBean in data with a stateCode; msg is stored but has no getter.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class CourseListsBean {
    private int stateCode;
    private String msg;
    private List<CourseBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<CourseBean> getData() {
        return data;
    }
}
