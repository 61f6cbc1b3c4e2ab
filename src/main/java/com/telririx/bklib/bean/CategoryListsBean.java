package com.telririx.bklib.bean;

import java.util.List;

public class CategoryListsBean {
    private int stateCode;
    private String msg;
    private List<CategoryItemBean> data;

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

    public List<CategoryItemBean> getData() {
        return data;
    }

    public void setData(List<CategoryItemBean> data) {
        this.data = data;
    }
}
