/*
 * Wraps a single TemplateBean, not a list, in data with a stateCode.
 */
package com.telririx.bklib.bean;

public class TemplatePageListsBean {
    private int stateCode;
    private String msg;
    private TemplateBean data;

    public int getStateCode() {
        return stateCode;
    }

    public TemplateBean getData() {
        return data;
    }
}
