/*
 * Wraps a UserBean in data with a readable stateCode and msg; data is null when never filled.
 */
package com.telririx.bklib.bean;

public class UserLoginBean {
    private int stateCode;
    private String msg;
    private UserBean data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public UserBean getData() {
        return data;
    }
}
