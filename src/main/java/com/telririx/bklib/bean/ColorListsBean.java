/*
 * Holds a reply carrying a state code and a plain list of strings, one per colour.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class ColorListsBean {
    private int stateCode;
    private String msg;
    private List<String> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<String> getData() {
        return data;
    }
}
