/*
 * Wraps a single CourseBean in data, together with a stateCode and msg, all read-only.
 */
package com.telririx.bklib.bean;

public class CourseDetailsBean {
    private int stateCode;
    private String msg;
    private CourseBean data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public CourseBean getData() {
        return data;
    }
}
