/*
 * Holds stateCode, msg and a string data, with no accessors.
 */
package com.telririx.bklib.bean;

public class ProductDownAddrBean {
    private int stateCode;
    private String msg;
    private String data;
}
