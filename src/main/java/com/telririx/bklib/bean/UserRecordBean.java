/*
 * Keeps just a stateCode and msg, neither exposed.
 */
package com.telririx.bklib.bean;

public class UserRecordBean {
    private int stateCode;
    private String msg;
}
