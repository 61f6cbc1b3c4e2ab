/*
 * Holds only a stateCode and msg, and exposes neither.
 */
package com.telririx.bklib.bean;

public class UserCollectBean {
    private int stateCode;
    private String msg;
}
