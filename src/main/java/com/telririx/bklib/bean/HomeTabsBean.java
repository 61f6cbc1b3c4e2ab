package com.telririx.bklib.bean;

import java.util.List;

public class HomeTabsBean {
    private int stateCode;
    private String msg;
    private List<BannerDataBean> data;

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

    public List<BannerDataBean> getData() {
        return data;
    }

    public void setData(List<BannerDataBean> data) {
        this.data = data;
    }
}
