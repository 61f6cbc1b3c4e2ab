/*
 * Holds an int code and a desc string, with no accessors.
 */
package com.telririx.bklib.bean;

public class VerBean {
    private int code;
    private String desc;
}
