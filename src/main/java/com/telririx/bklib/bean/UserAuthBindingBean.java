/*
 * Holds stateCode, msg and a UserBean in data, with no accessors.
 */
package com.telririx.bklib.bean;

public class UserAuthBindingBean {
    private int stateCode;
    private String msg;
    private UserBean data;
}
