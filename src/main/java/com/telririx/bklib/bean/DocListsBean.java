/*
 * Wraps a list of DocBean; setData lets callers replace that list after it is filled, which the
 * other list wrappers here do not allow.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class DocListsBean {
    private int stateCode;
    private String msg;
    private List<DocBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<DocBean> getData() {
        return data;
    }

    public void setData(List<DocBean> data) {
        this.data = data;
    }
}
