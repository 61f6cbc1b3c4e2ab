package com.telririx.bklib.bean;

import java.util.List;

public class TemplateThemeListsBean {
    private int stateCode;
    private String msg;
    private List<TemplateThemeBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<TemplateThemeBean> getData() {
        return data;
    }

    public void setData(List<TemplateThemeBean> data) {
        this.data = data;
    }
}
