/*
 * Holds just a stateCode and msg, both exposed through getters.
 */
package com.telririx.bklib.bean;

public class SendCodeBean {
    private int stateCode;
    private String msg;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }
}
