package com.telririx.bklib.bean;

import java.util.List;

public class VipListsBean {
    private int stateCode;
    private String msg;
    private List<VipBean> data;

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

    public List<VipBean> getData() {
        return data;
    }

    public void setData(List<VipBean> data) {
        this.data = data;
    }
}
