/*
 * Holds a reply with a state code and a list of CategoryItemBean entries, read-only here.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class CategoryListsBean {
    private int stateCode;
    private String msg;
    private List<CategoryItemBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<CategoryItemBean> getData() {
        return data;
    }
}
