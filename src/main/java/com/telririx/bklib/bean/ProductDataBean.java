package com.telririx.bklib.bean;

import java.io.Serializable;
import java.util.List;

public class ProductDataBean implements Serializable {
    private String title;
    private List<ProductBean> data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ProductBean> getData() {
        return data;
    }

    public void setData(List<ProductBean> data) {
        this.data = data;
    }
}
