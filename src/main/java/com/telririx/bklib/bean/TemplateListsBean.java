package com.telririx.bklib.bean;

import java.util.List;

public class TemplateListsBean {
    private int stateCode;
    private String msg;
    private List<TemplateBean> data;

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

    public List<TemplateBean> getData() {
        return data;
    }

    public void setData(List<TemplateBean> data) {
        this.data = data;
    }
}
