package com.telririx.bklib.bean;

import java.util.List;

public class DocListsBean {
    private int stateCode;
    private String msg;
    private List<DocBean> data;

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

    public List<DocBean> getData() {
        return data;
    }

    public void setData(List<DocBean> data) {
        this.data = data;
    }
}
