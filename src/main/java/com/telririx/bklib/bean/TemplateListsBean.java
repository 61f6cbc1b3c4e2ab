/*
 * Wraps a list of TemplateBean with a stateCode; msg is kept without a getter.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class TemplateListsBean {
    private int stateCode;
    private String msg;
    private List<TemplateBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<TemplateBean> getData() {
        return data;
    }
}
