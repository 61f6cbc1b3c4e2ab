/*
 * Holds a reply with a state code and a list of untyped Object items for callers to cast.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class BrowseListsBean {
    private int stateCode;
    private String msg;
    private List<Object> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<Object> getData() {
        return data;
    }
}
