package com.telririx.bklib.bean;

import java.util.List;

public class BannerDataBean {
    private int type;
    private String title;
    private int total;
    private List<BannerItemBean> data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<BannerItemBean> getData() {
        return data;
    }

    public void setData(List<BannerItemBean> data) {
        this.data = data;
    }
}
