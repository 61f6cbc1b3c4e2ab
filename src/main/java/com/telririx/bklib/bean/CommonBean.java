/*
 * Holds a bare reply: a state code and its message, both read-only.
 */
package com.telririx.bklib.bean;

public class CommonBean {
    private int stateCode;
    private String msg;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }
}
