/*
 * Stores only a stateCode and msg, with no accessors.
 */
package com.telririx.bklib.bean;

public class UserPwdResetBean {
    private int stateCode;
    private String msg;
}
