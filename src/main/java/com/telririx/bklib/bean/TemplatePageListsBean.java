package com.telririx.bklib.bean;

public class TemplatePageListsBean {
    private int stateCode;
    private String msg;
    private TemplateBean data;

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

    public TemplateBean getData() {
        return data;
    }

    public void setData(TemplateBean data) {
        this.data = data;
    }
}
