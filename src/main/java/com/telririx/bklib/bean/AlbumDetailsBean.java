package com.telririx.bklib.bean;

public class AlbumDetailsBean {
    private int stateCode;
    private String msg;
    private BannerItemBean data;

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

    public BannerItemBean getData() {
        return data;
    }

    public void setData(BannerItemBean data) {
        this.data = data;
    }
}
