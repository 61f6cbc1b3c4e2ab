/*
 * Holds only a stateCode and msg, with no accessors.
 */
package com.telririx.bklib.bean;

public class UserApplyBean {
    private int stateCode;
    private String msg;
}
