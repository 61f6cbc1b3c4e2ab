package com.telririx.bklib.bean;

import java.util.List;

public class AlbumListsBean {
    private int stateCode;
    private String msg;
    private List<BannerItemBean> data;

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

    public List<BannerItemBean> getData() {
        return data;
    }

    public void setData(List<BannerItemBean> data) {
        this.data = data;
    }
}
