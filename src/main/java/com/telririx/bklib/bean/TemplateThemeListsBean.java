/*
 * Wraps a list of TemplateThemeBean with a stateCode; the list is returned as stored.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class TemplateThemeListsBean {
    private int stateCode;
    private String msg;
    private List<TemplateThemeBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<TemplateThemeBean> getData() {
        return data;
    }
}
